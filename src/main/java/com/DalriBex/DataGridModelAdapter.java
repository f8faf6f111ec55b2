/*
 * Shows a list of row maps as a text table in a GridView, with one adapter position per cell, laid
 * out row by row after a header row of titles. Callers set the column limit and hidden columns,
 * then call setModelData. That call takes the column names from the first row's key order and
 * fixes the number of shown columns. getView maps each position back to a data row and a real
 * column, skipping hidden ones. Row colours, the selected row, alignment and value formatting live
 * in maps that getView reads on every redraw, and the setters call notifyDataSetChanged.
 */
package com.DalriBex;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DataGridModelAdapter extends BaseAdapter {
	
	//////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////
	// 显示属性或属性排他 Member variables
	Activity mactivity;	
	
	//////////////////////////////////////////////////////////////////
	// 各种排他属性设置
	public Map<Integer, View> mapView = new HashMap<Integer, View>();
	public int curscrollPos = 0;
	/**
	 * Background colour for each 1-based data row, read by getView; the selected-row colour still
	 * takes priority over it.
	 */
	Map<Integer, Integer> mRowBkColor = new HashMap<Integer, Integer>();

	//////////////////////////////////////////////////////////////////
	// 外部API调用的变量
	GridView mgridview;
	/**
	 * Row n of the display reads mdata index n-1, because display row 0 is the header.
	 */
	List<Map<String, String>> mdata;
	int mSumRows; // 总共的行数
	int mSumCols; // 总共的原始列数

	/**
	 * Computed once in setModelData from the column count, the limit and the hidden columns.
	 * getCount, getView and fetchView divide positions by it, so hidden columns and the limit must
	 * be set before setModelData.
	 */
	int maxShowColCounts; // 实际显示的列数(实际显示的列数可能小于总共有的列数)
	int maxShowColLimitNo = -1; // 最大显示的列数的限制数
	//////////////////////////////////////////////////////////////////
	// 预先处理完毕的中间变量(通过setModelData(),setModelTitle(),setModelAlign()等方式设置的)
	Map<Integer, String> mapColName = new HashMap<Integer, String>();
	Map<Integer, String> mapColShowTitle = new HashMap<Integer, String>(); // 列的标题
	Map<Integer, String> mapColData  = new HashMap<Integer, String>();
	List<String> mlistData = new ArrayList< String>();
	/**
	 * The selected 1-based data row. 0 means no row is selected, because row 0 is the header and
	 * setCurrentRow rejects it.
	 */
	public int currRowID=0;
	
	Map<Integer, Integer> mapColAlign = new HashMap<Integer, Integer>(); // 列文本对齐方式
	Map<String, String> mapColProperty = new HashMap<String, String>(); // 列的属性处理指令
	///////////////////////////////////////////////////////////////////////
	//列隐藏管理
	Vector<Integer> mAllColHide=new Vector<Integer>();
	Vector<String>  mColNameHide=new Vector<String>();

	/**
	 * When a grid is given, the adapter attaches itself and uses a dark grey background with
	 * 1-pixel spacing, so the background shows between cells as grid lines.
	 */
	public DataGridModelAdapter(Activity myactivity, GridView mygridview) {
		super();
		mRowBkColor.clear();
		mactivity = myactivity;
		mgridview = mygridview;
		if (mgridview != null) {
			mgridview.setAdapter(this);
			mgridview.setBackgroundColor(Color.DKGRAY);
			mgridview.setHorizontalSpacing(1);
			mgridview.setVerticalSpacing(1);
		}
	}
	@Override
	public int getCount() {
		// One header row plus mSumRows data rows, each with maxShowColCounts cells: 3 shown
		// columns and 4 rows give 15 positions.
		return maxShowColCounts * mSumRows + maxShowColCounts;
	}

	public int getRows() {
		return mSumRows;
	}
	public int getCols() {
		return mSumCols;
	}

	public String getColTitle(int col)
	{
		String s="";
		try {
			s = mapColShowTitle.get(col);
		} catch (Exception e) {
		}
		return s;
	}
	public void setMaxColumsBeforeSetModelData(int maxcols) 
	{
		maxShowColLimitNo = maxcols;
	}

	public Boolean setModelData(List<Map<String, String>> data) {
		try {
			mdata = data;
			mSumRows = mdata.size();
			mSumCols = 0;

			// 由第一行的键得到列名
			for(Iterator<Map<String, String>> it = mdata.iterator();it.hasNext();)
			{
				// Only the first row is read: its key iteration order fixes the index of every
				// column, and the break ends the loop. Entries from an earlier call are
				// overwritten by index but not removed.
				Map<String, String> row= it.next();
				Collection<String> cTitle = row.keySet();
				Iterator<String> itTitle=cTitle.iterator();
				for(int count=0; itTitle.hasNext(); count++)
				{
					mapColName.put(count, itTitle.next());
					mapColShowTitle.put(count, mapColName.get(count));
				}
				mSumCols = row.size();
				break;
			}
			//把所有的数据的对应初始化到map中
			for(Iterator<Map<String, String>> it = mdata.iterator();it.hasNext();)
			{
				// Every row writes to the same indexes, so afterwards mapColData holds the values
				// of the last row.
				Map<String, String> row= it.next();
				Collection<String> cValue = row.values();
				Iterator<String> itValue=cValue.iterator();
				for(int count=0; itValue.hasNext(); count++)
				{
					mapColData.put(count, itValue.next());
				}
			}
			
			// With 6 columns, a limit of 4 and column 1 hidden, the loop below starts from 4 shown
			// columns and ends with 3.
			maxShowColCounts = mSumCols;		
			if (maxShowColLimitNo > 0)
				maxShowColCounts = Math.min(maxShowColCounts, maxShowColLimitNo);			
			//列隐藏逻辑添加: each shown column hidden by index or by name counts once
			for (int col = maxShowColCounts - 1; col >= 0; col--)
				if (mAllColHide.contains(col) || mColNameHide.contains(getColNameByIndex(col)))
					maxShowColCounts--;
			
			// The grid's column count has to match maxShowColCounts so that getView's position
			// arithmetic lines up with the visible columns.
			if (mgridview != null)
				mgridview.setNumColumns(maxShowColCounts);

		} catch (Exception e) 
		{
			return false;
		}
		return true;
	}
	public Boolean setModelTitle(List<String> title)
	{
		for (int i=0;i<title.size();++i)
		{
			mapColShowTitle.put(i, title.get(i));
		}
		return true;
	}
	//设置表格列的各种对齐方式。如果没有设置，默认居中对齐。
	public Boolean setModelAlign(Map<Integer, Integer> align) {
		// The caller's map itself is kept, so later changes to it appear on the next redraw.
		mapColAlign = align;
		return true;
	}
	public Boolean setColProperty(Map<String, String> proper) {
		mapColProperty = proper;
		return true;
	}
	//设置某一列(按照原始的值名字)需要隐藏。

	public void setColNameHiden(String name)
	{
		//没找到的情况下
		if (mColNameHide.contains(name) == false)
			mColNameHide.add(name);
	}
	
	//设置某一列需要隐藏。隐藏是在show之前的。
	public Boolean setColHiden(int iCol, Boolean hideCol) {
		// Negative indexes, and indexes above a limit greater than 1, are ignored; true is
		// returned in every case.
		if ((maxShowColLimitNo > 1) && (iCol > maxShowColLimitNo))
			return true;
		if (iCol < 0)
			return true;
		if (hideCol) 
		{
			if (mAllColHide.contains(iCol)==false)
				mAllColHide.add(iCol);
		}
		else 
		{
			if (mAllColHide.contains(iCol)==true)
				mAllColHide.remove(Integer.valueOf(iCol));
		}
		return true;
	}
	
	/**
	 * Scans every key and returns the name for targetIndex, or null if no column has that index.
	 */
	public String getColNameByIndex(int targetIndex) {
		// 没找到
		String s = null;
		int index = 0;
		for (Iterator<Integer> it = mapColName.keySet().iterator(); it.hasNext();) {
			index=it.next();
			if (targetIndex == index)
				s = mapColName.get(index);
		}
		return s;
	}
	
	//获取按名字隐藏的列的数目

	public int getHideColNumber() 
	{
		int count = 0;
		for (Iterator<Integer> it = mapColName.keySet().iterator(); it.hasNext();) {
			int index=it.next();
			if (mColNameHide.contains(mapColName.get(index)))
				count=count+1;
		}
		return count;
	}
	//当前显示的列不一定是从0开始的。应为列机型了隐藏和显示的本书。
	public int getColIndexByName(String colName) {
		// Trims the name and ignores case, then returns the first matching real index in key
		// order, or -1 if none matches.
		String s = colName.trim();
		// 没找到
		int index = -1;
		for (Iterator<Integer> it = mapColName.keySet().iterator(); it.hasNext();) {
			index = it.next();
			String value = mapColName.get(index);
			if (s.equalsIgnoreCase(value)) {
				return index;
			}
		}
		return -1;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 从数据列表中获取数据,外部逻辑将会通过这里以矩阵的方式读取数据。
	public String getCellData(int crow ,int ccol)
	{
		// crow is 1-based, like display rows, and ccol is a real column index rather than a shown
		// one.
		String sdata=mdata.get(crow - 1).get(mapColName.get(ccol));
		return sdata;
	}
	public String getCellData(int crow ,String titlename)
	{
		String sdata=mdata.get(crow - 1).get(titlename);
		return sdata;
	}
	//改变数据,由于没做这个类可能会在setColAlign以外的setListener中调用其做数据的重绘，故添加此通知重构逻辑
	//生成数据的model中其实是无隐藏列的设计，在显示的GridView中隐藏只是跳过了这个绘制的定点绘制而已，因此这里一样要触发重绘
	public void setCellData(int crow ,int ccol,String sdata)
	{
		mdata.get(crow - 1).put(mapColName.get(ccol), sdata);
		// The grid is not redrawn when the column is hidden, since no visible cell shows it.
		if (!((mAllColHide.contains(ccol)) || mColNameHide.contains(getColNameByIndex(ccol))))
			notifyDataSetChanged();
	}
	
	public boolean setCellData(int crow ,String colName,String sdata)
	{
		int iCol = getColIndexByName(colName);
		if (iCol < 0)
			return false;
		
		// The cell is written under the stored column name that the lookup matched.
		mdata.get(crow - 1).put(mapColName.get(iCol),sdata);
		
		if (!((mAllColHide.contains(iCol)) || mColNameHide.contains(mapColName.get(iCol))))
			notifyDataSetChanged();
		
		return true;
	}
	
	public void setColData(int ccol,int beg,String sdata)
	{
		// beg indexes mdata directly, so 0 is the first data row, unlike the 1-based crow used by
		// the cell methods.
		for (int i=beg;i<mSumRows;++i)
			mdata.get(i).put(mapColName.get(ccol), sdata);
		notifyDataSetChanged();
	}

	public int getRowFromIndex(int position) {
		// Returns the display row, where row 0 is the header; getColFromIndex gives the shown
		// column, not the real one.
		int crow = position / maxShowColCounts;
		return crow;
	}

	public int getColFromIndex(int position) {
		int ccol = position % maxShowColCounts;
		return ccol;
	}
	
	//判断列是不是隐藏掉的列。如果是隐藏掉的列就不能精确的对应到100%的列
	//这里所说的是数据列。
	//1-2-3隐藏掉2，然后我们去查第3个，要到2才能得到3.
	private int getRealColPos(int showCol)
	{
		int index = -1;
		int reachResult=-1;
		int col=0;
		// Counts shown columns until the count reaches showCol: with columns 0, 1 and 2 and column
		// 1 hidden, showCol 1 returns 2. A showCol past the last shown column returns -1.
		for (col=0;col<mSumCols;++col)
		{
			if (!((mAllColHide.contains(col)) || mColNameHide.contains(getColNameByIndex(col))))
				index=index+1;
			if (index == showCol)
			{
				reachResult=col;
				break;
			}
		}
		return reachResult;
	}
	
	
	private int getShowColPos(int realCol)
	{
		int index = -1;
		int col=0;
		// Inverse of getRealColPos. A hidden column gives -1; otherwise the result is the count of
		// shown columns up to it, minus one, so real column 2 with column 1 hidden gives 1.
		if ((mAllColHide.contains(realCol)) || mColNameHide.contains(getColNameByIndex(realCol)))
			return -1;
		
		for (col=0;col<=realCol;++col)
		{
			if (!((mAllColHide.contains(col)) || mColNameHide.contains(getColNameByIndex(col))))
				index=index+1;
		}
		return index;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
	
				// /////////////////////////////////////////////////////
				// 计算当前的row/col
				int realRow = position / maxShowColCounts;
				int realCol = position % maxShowColCounts;
				realCol = getRealColPos(realCol);///////////////////////////////////////
				TextView cell;
				if (convertView == null) 
				{
					// Only newly created cells are recorded, keyed by the position each was first
					// made for.
					cell = new TextView(mactivity);
					//当第一次创建时add到这个列表中。
					mapView.put(position, cell);
				} 
				else
					cell = (TextView) convertView;
			
				// Every attribute is set again on each call, because a recycled convertView still
				// carries the previous cell's look.
				cell.setTextColor(Color.BLACK);
				cell.setMaxLines(1);
				
				String sdata;
				if (realRow == 0) {   //设置第一行title
					cell.setGravity(Gravity.CENTER);
					cell.setBackgroundColor(P.SKIN.GRIDBKHEADER);
					cell.getPaint().setFakeBoldText(true);
					sdata = mapColShowTitle.get(realCol);
				} 
				else //设置其他各行
				{
					cell.setGravity(Gravity.CENTER);
					// A colour from setRowColor takes priority over the normal skin colour.
					if (mRowBkColor.containsKey(realRow))
					{
						Integer iColor = mRowBkColor.get(realRow);
						cell.setBackgroundColor(iColor);						
					}else 
					{
						cell.setBackgroundColor(P.SKIN.GRIDBKNORMALCOLOR);
					}
					cell.getPaint().setFakeBoldText(false);
					sdata = mdata.get(realRow - 1).get(mapColName.get(realCol));
					if (mapColAlign.containsKey(realCol)) {
						cell.setGravity(mapColAlign.get(realCol));
					}
				}
				// This is set after the row colour, so the selected row's colour wins over any
				// setRowColor entry.
				if (realRow>0 && realRow == currRowID )
					cell.setBackgroundColor(P.SKIN.GRIDBKSELECTCOLOR);			
				// 根据单元格属性,进行值的处理
				String showData = sdata;
				if (realRow>0 && mapColProperty.containsKey(mapColName.get(realCol)))
				{				
					String showProperty=mapColProperty.get(mapColName.get(realCol)).trim();
					// The value is parsed as an integer: bit 0x8000 becomes a leading "*" and the
					// low 15 bits are shown, so "32773" displays "*5". "-" is left as it is, and
					// unparsable text shows "?" followed by the exception.
					if (showProperty.equalsIgnoreCase("FUN_REMOVE_HB()"))
					{
						if (showData.equals("-"))
							;
						else
						{
							try {
								Boolean isExc = false;
								if ((Integer.parseInt(showData)&0x8000)!= 0)
									isExc= true;
								String prefix=(isExc==true)?"*":"";
								showData=prefix+Integer.toString(Integer.parseInt(showData)&0x7fff);
							} catch (Exception e) {
								showData="?"+e.toString();
							}
						}
					}
					else if (showProperty.equalsIgnoreCase("FUN_VAVLETEXT()"))
					{
						// The other two instructions leave the value unchanged.
						;
					}
					else if (showProperty.equalsIgnoreCase("FUN_POWERTEXT()"))
					{
						;
					}
				}
				
				// 加载数据showData.
				cell.setText(showData);
				
				//单行滚动显示文本
				cell.setMarqueeRepeatLimit(-1);
				cell.setEllipsize(TextUtils.TruncateAt.MARQUEE);					
				cell.setSingleLine(true);
				cell.setPadding(2, 2, 1, 2);
				
				return cell;
					
				
		} catch (Exception e) 
		{
			// Any exception while filling the cell yields a placeholder cell showing "????".
			TextView aTV = new TextView(mactivity);
			aTV.setText("????");
			return aTV;
		}	
	}

	// 取出一个视图
	public View fetchView(int position) {
		// Converts an adapter position to an index among the grid's current children; a position
		// that is off screen gives null from getChildAt.
		int pos = position - mgridview.getFirstVisiblePosition();
		return mgridview.getChildAt(pos);
	}

	// 取出一个视图
	public View fetchView(int row, int col) {
		// row is a display row, where row 0 is the header, and col is a shown column.
		int pos = maxShowColCounts * row + col
				- mgridview.getFirstVisiblePosition();
		return mgridview.getChildAt(pos);
	}
	//可以对按行进行颜色的渲染,forceRefresh需要每次都显示
	public void setRowColor(int row,int color)
	{
		// Row 0 is the header, so only data rows get a colour; a colour stays until it is
		// overwritten.
		if (row>0 )
		{
			mRowBkColor.put(row,color);
			notifyDataSetChanged();			
		}
	}
	public void setRowColor(int row,int color,boolean bForceRefresh)
	{
		if (row>0 )
		{			
			mRowBkColor.put(row,color);
			// Without a refresh, the colour appears at the next redraw, so callers can colour many
			// rows and then refresh once.
			if (bForceRefresh)
				notifyDataSetChanged();
		}
	}
	//当前选中的行
	public void setCurrentRow(int row)
	{
		// Values of 0 or below are ignored, so this method cannot clear the selection back to 0.
		if (row>0)
		{
			currRowID = row;
			notifyDataSetChanged();
		}
	}
}
