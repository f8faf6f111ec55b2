/*
 * Loads the saved sample interval and speed limit into two text fields, and saves each one to
 * preferences when its own button is pressed, showing a tip that reports success or failure. The
 * speed-limit checkbox is stored as the string "true" or "false" and is written on every click,
 * with no save button.
 */
package com.DalriBex;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

//通过在Activity中调用setCommonButtonClickListion注册按钮，
//按钮的点击事件统一交给onClick处理。
public class AboutActivity extends MyActivity 
{  

    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        //利用Activity的this.setContentView的机制来设定XML内容
        setContentView(R.layout.about);                    
        activity=this;
        secondEdit = (EditText) findViewById(R.id.txtSecond);
        // Shows the saved value, or P.CYCLE_TIME if none is stored; the speedLimit field below
        // works the same way with P.SPEED_LIMIT.
        secondEdit.setText(P.readPreferenceValue("cycleSecond", P.CYCLE_TIME));  
        
        mSpeedLimit = (EditText) findViewById(R.id.txtSpeedLimit);
        mSpeedLimit.setText(P.readPreferenceValue("speedLimit",P.SPEED_LIMIT));
        
        setCommonButtonClickListion(R.id.btSave);
        setCommonButtonClickListion(R.id.btSave1);
        setCommonButtonClickListion(R.id.btFeedback);
        
        // The flag is compared as a string, so any stored value other than exactly "true" leaves
        // the box unchecked, while a missing value defaults to checked.
        if (P.readPreferenceValue("SpeedLimitEnable","true").equals("true"))
        	((CheckBox)findViewById(R.id.ckSpeedLimitEnable)).setChecked(true);
        else  
        	((CheckBox)findViewById(R.id.ckSpeedLimitEnable)).setChecked(false);
        
        
        ((CheckBox)findViewById(R.id.ckSpeedLimitEnable)).setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	String result = "false";
                    	if ( ((CheckBox)v).isChecked())
                    		result = "true";
                    	P.savePreferenceValue("SpeedLimitEnable",result);
                    }			
                });    
    }
    
    private EditText secondEdit;
    private EditText mSpeedLimit;
    private AboutActivity activity;
    

    @Override
    public  void onClick(View v)
    {  
        switch (v.getId()) {
		case R.id.btSave:
			// The field text is saved exactly as typed.
			if (P.savePreferenceValue("cycleSecond", secondEdit.getText().toString()))
				P.showTip(activity,"采样间隔保存成功！");
			else 
				P.showTip(activity,"采样间隔保存失败！");
			break;
		case R.id.btSave1:
			if (P.savePreferenceValue("speedLimit",mSpeedLimit.getText().toString()))
				P.showTip(activity,"速度上限保存成功！");
			else 
				P.showTip(activity,"速度上限保存失败！");
			break;
		// btFeedback is registered as well but has no case of its own, so its clicks end up here.
		default:
			break;
		}
    }
    
}
