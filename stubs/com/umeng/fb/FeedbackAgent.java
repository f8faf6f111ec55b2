// Stand-in for the Umeng feedback service: a dialog that saves the feedback to
// feedback.txt in the app's files folder instead of sending it to a server.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Send appends a timestamped UTF-8 entry to a local file, and a failed write is only logged,
 * whereas Umeng's agent opens its own feedback screen and sends to its service.
 */
public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		final EditText input = new EditText(context);
		input.setHint("请输入您的意见或建议");
		input.setMinLines(3);
		new AlertDialog.Builder(context)
				.setTitle("意见反馈")
				.setView(input)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						save(input.getText().toString());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private void save(String text) {
		String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String entry = "[" + stamp + "]\n" + text + "\n\n";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(context.getFilesDir(), "feedback.txt"), true);
			out.write(entry.getBytes("UTF-8"));
		} catch (IOException e) {
			android.util.Log.e("FeedbackAgent", "cannot save feedback", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
