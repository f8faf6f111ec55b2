// Stand-in for the Domob ad SDK's banner view: a placeholder bar that fetches no ads.
package cn.domob.android.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DomobAdView extends View {
	private DomobAdEventListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DomobAdView(Context context, String publisherId, String size) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * getResources().getDisplayMetrics().density);
	}

	/**
	 * The listener is kept but never called, so no returned-ad or failure callbacks reach the app
	 * as they would from the SDK.
	 */
	public void setAdEventListener(DomobAdEventListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
		canvas.drawText("广告", getWidth() / 2f, y, paint);
	}
}
