/*
 * Lists the recorded data files in the data directory, joins each with statistics read from a
 * summary text file, and lets the user open or delete them. onCreate sets up the handler and
 * adapter and shows a progress dialog. A background thread then runs initSummaryData to build the
 * rows and posts message 1. The handler copies the rows into the adapter through
 * refreshListContent and closes the dialog. The data field holds the rows and the static mFileList
 * holds the file names; delete actions edit both and call refreshListContent again.
 */
package com.DalriBex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DataListActivity extends MyActivity {
	
	private CContentAdapter mAdapter;
    private List<HashMap<String, Object>> data = 
    		new ArrayList<HashMap<String, Object>>();
    public Handler messageHandler;
    private String chooseFile;
    private DataListActivity dlActivity;
    private HashMap<String, Summary> mDataList;
    /**
     * Static, so every instance of this activity shares it; initSummaryData and the delete-all
     * action each replace it with a fresh directory listing.
     */
    public static List<String> mFileList = new ArrayList<String>();
    RelativeLayout mAdContainer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.datalist);

        // Keeps a reference to the activity for the dialogs and tips built inside anonymous
        // listeners, where this would mean the listener.
        dlActivity = this;
        try{
        	// Must run before the worker thread starts, because the thread ends by calling
        	// messageHandler; a failure here is only logged.
        	initComponents();
        }catch(Exception e){
        	P.logError("DataListActivity():"+e.getMessage());
        }
        P.showRoundProcessDialog(this);
        // Reading the summary file and listing the directory happen off the main thread; the list
        // itself is filled later through the handler.
        Thread mth = new Thread(){
        	public void run(){
        		super.run();
        		initSummaryData();
        		messageHandler.sendEmptyMessage(1);
        	}
        };
        mth.start();
        showDomobAD(R.id.adcontainer);
    }
    
    private void initComponents(){
    	try{
    		// onCreate runs on the main thread, so this is the main looper and handleMessage runs
    		// where views may be touched.
    		Looper looper = Looper.myLooper();
    		messageHandler = new MessageHandler(looper);
    	}catch(Exception e){
    		P.logError(e.getMessage());
    	}
		getWindow().getDecorView().setBackgroundColor(P.SKIN.DEFBKCOLOR);
		mAdapter = new CContentAdapter(this);
    }
    
    void refreshListContent(){
    	try{
    		// fillListData copies the current rows, so later changes to data show only after this
    		// method runs again; the listeners are also set again on each call.
    		mAdapter.fillListData(data);
        	((ListView) findViewById(R.id.lvDataList)).setAdapter(mAdapter);
        	// 单击显示本地列表内容
        	((ListView) findViewById(R.id.lvDataList)).setOnItemClickListener(
        		new AdapterView.OnItemClickListener() {
        			public void onItemClick(AdapterView<?> parent, View view,
        					int position, long id) {
        				Intent intent = new Intent();
        				// position indexes the adapter's copy, not data, so the two must hold the
        				// same rows in the same order, as they do right after fillListData.
        				intent.putExtra("FileName", mAdapter.mListContentData.get(position).get("FileName").toString());
        				intent.putExtra("Summary", mAdapter.mListContentData.get(position).get("Summary").toString());
        				intent.setClass(DataListActivity.this, ShowDataActivity.class);
        				startActivity(intent);
        			}
        		}
        	);
        	((ListView) findViewById(R.id.lvDataList)).setOnItemLongClickListener
        	(
        		new AdapterView.OnItemLongClickListener()
        		{
					public boolean onItemLongClick(AdapterView parent, View view,
							int position, long id) {
						// chooseFile is a field, so the dialog buttons act on the file from the
						// most recent long press.
						chooseFile = mAdapter.mListContentData.get(position).get("FileName").toString();
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(dlActivity);
						alertDialog.setTitle(R.string.app_name);
						alertDialog.setMessage("确认要删除驾驶记录文件？");
						alertDialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	String fullpath = P.PATH.DataPath+chooseFile;
				        		File f = new File(fullpath);
				        		// The file name and its rows are removed only when the delete
				        		// succeeds; the loop runs backwards so a removal does not shift
				        		// indexes still to be checked.
				        		if(f.delete()){
				        			P.showTip(dlActivity, "文件删除成功！");
				        			mFileList.remove(chooseFile);
				        			for(int i = data.size() - 1; i >= 0; i--){
				        				if(chooseFile.equals(data.get(i).get("FileName")))
				        					data.remove(i);
				        			}
				        			refreshListContent();
				        		}else{
				        			P.showTip(dlActivity, "文件删除失败！");
				        		}
				            }
				        });
						alertDialog.setNeutralButton("删除所有", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				            	// After deleting each listed file, the directory is read again so
				            	// that only rows whose file still exists are kept; if the listing
				            	// is null, every row is dropped.
				            	for(String file:mFileList){
				            		String fullpath = P.PATH.DataPath+file;
					        		File f = new File(fullpath);
					        		f.delete();
					        		fullpath = P.PATH.SummaryPath + "summary.txt";
					        		f = new File(fullpath);
					        		f.delete();
				            	}
				            	mFileList = P.getFileList(P.PATH.DataPath);
				            	// keep only rows whose files still exist
				            	for(int i = data.size() - 1; i >= 0; i--){
				            		if(mFileList == null || !mFileList.contains(data.get(i).get("FileName")))
				            			data.remove(i);
				            	}
					        	refreshListContent();
				            }
				        });
						alertDialog.setNegativeButton("取消", null);
				        alertDialog.show();
				        // Returning true consumes the long press, so no item click follows it.
				        return true;
					}
        			
        		}
        	);
    	}catch(Exception e){
    	}
    }
    
    /**
     * summary.txt holds records separated by ';', each with comma-separated fields: file name, max
     * speed, distance, max acceleration, average speed and total time. For example,
     * "x.csv,80,12,3,40,30" maps the key "x.csv" to a Summary with maxSpeed "80". Records with
     * fewer than six fields are skipped.
     */
    private void initSummaryData(){
    	String filePath = P.PATH.SummaryPath+"summary.txt";
    	// This local array hides the data field, which is why the rows are added through this.data
    	// below.
    	String[] data = P.getFileString(filePath).split(";");
    	mDataList = new HashMap<String, Summary>();
    	for(int i=0; i<data.length;i++){
    		String[] dataList = data[i].split(",");
    		if(dataList.length>=6){
    			Summary ss = new Summary();
    			ss.maxSpeed = dataList[1].trim();
    			ss.distance = dataList[2].trim();
    			ss.maxAcc = dataList[3].trim();
    			ss.avgSpeed = dataList[4].trim();
    			ss.totalTime = dataList[5].trim();
    			mDataList.put(dataList[0].trim(), ss);
    		}
    	}
    	mFileList = P.getFileList(P.PATH.DataPath);
    	if(mFileList == null || mFileList.size() == 0)
    		return;
    	for(int i=0; i<mFileList.size(); i++){
    		try{
    			HashMap<String, Object> rowData = new HashMap<String, Object>();
        		rowData.put("layout", R.layout.listview_item);
    			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
    			// The name without ".csv" must parse as yyyyMMddHHmmss; if parsing fails, an
    			// exception is thrown and the catch skips that file.
    			Date date = df.parse(mFileList.get(i).replace(".csv", ""));
    			// Lookup uses the full file name, extension included; with no match the row shows
    			// only the date and an empty summary.
    			if(this.mDataList.containsKey(mFileList.get(i))){
    				Summary ss = this.mDataList.get(mFileList.get(i));
    				rowData.put("Name", date.toLocaleString()+"\n 最高时速："+ss.maxSpeed+"， 平均时速："+ss.avgSpeed+"\n 总里程："+ss.distance+"，最大加速度："+ss.maxAcc);
            		rowData.put("Summary", "\n 总里程："+ss.distance+"\n 统计时长："+ss.totalTime+"\n 最高时速："+ss.maxSpeed+"， 平均时速："+ss.avgSpeed+"\n 最大加速度："+ss.maxAcc);
    			}else{
    				rowData.put("Name", date.toLocaleString());
    				rowData.put("Summary", "");
    			}
        		rowData.put("FileName", mFileList.get(i));
        		this.data.add(rowData);
    		}catch(Exception pe){
    			continue;
    		}
    	}
    }
    
    /**
     * handleMessage ignores msg.what, so any message refreshes the list and closes the dialog.
     */
    class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}
		public void handleMessage(Message msg) {
			try {
				refreshListContent();
				P.cancelRoundProcessDialog();
			} catch (Exception e) {
			}
		}
	}
    
    private class CContentAdapter extends BaseAdapter
    {
    	/**
    	 * The adapter's own list, so data can change without the ListView seeing it until
    	 * fillListData runs.
    	 */
    	private List<HashMap<String, Object>> mListContentData = new ArrayList<HashMap<String, Object>>();
    	private Context context;
    	LayoutInflater layoutInflater;
 
    	public CContentAdapter(Context context)
    	{
    		this.context = context;
    		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
    	
    	public void fillListData(List<HashMap<String, Object>> data)
    	{
    		mListContentData.clear();
    		mListContentData.addAll(data);
    	}
 
		@Override
		public int getCount()
		{
			return mListContentData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mListContentData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are just positions, so they change when earlier rows are removed.
			return position;
		}
		
		public boolean isEnabled(int position) 
		{
			return super.isEnabled(position);
		}
 
		@Override
 		public View getView(int position, View convertView, ViewGroup parent)
		{
 			// A new row is inflated on every call and convertView is not reused; only the "Name"
 			// entry is displayed.
 			LinearLayout linearLayout = (LinearLayout)layoutInflater.inflate(R.layout.listview_item, null);
 			TextView tvDataName = (TextView)linearLayout.findViewById(R.id.tvDataName);
 			tvDataName.setText(mListContentData.get(position).get("Name").toString());
 			return linearLayout;
 		}
    }
    
    /**
     * Holds one record's fields as trimmed strings taken unchanged from summary.txt.
     */
    public class Summary{
    	public String maxSpeed;
    	public String avgSpeed;
    	public String maxAcc;
    	public String distance;
    	public String totalTime;
    }
}
