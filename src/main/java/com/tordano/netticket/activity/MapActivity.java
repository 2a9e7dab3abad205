/*
 * Shows a route map bitmap in an ImageView that can be dragged with one finger and pinch-zoomed
 * with two. The touch listener tracks a gesture mode and builds each new matrix from savedMatrix,
 * captured at gesture start, and then calls limitZoom and centerImage, which both rewrite the
 * shared matrix field. centerImage keeps the scaled bitmap centered on any axis where it is
 * smaller than the screen and otherwise stops its edges from pulling away from the screen edges.
 */
package com.tordano.netticket.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordano.netticket.R;

/**
 * 乘车指南-线路图模块
 */
public class MapActivity extends Activity {
	/**
	 * Screen size in pixels, filled in onCreate; adjustPosition measures against it, so it must be
	 * set before the first centerImage call.
	 */
	DisplayMetrics dm;
	Bitmap mapBitmap;
	// 缩放的最小尺寸
	float minScale = 0.2f;
	// 缩放的最大尺寸
	float maxScale = 1f;
	private ImageView mapView;

	private int mode = 0;// 0 无操作, 1 拖动, 2 缩放
	private float oldDist; // 两根手指之间的距离
	private Button backButton, homeButton;
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot of matrix at the start of a drag or pinch; move events rebuild from it, so each
	 * change is relative to the gesture start and not added up per event.
	 */
	private Matrix savedMatrix = new Matrix();
	// 起点和中点
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_map);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		this.backButton = (Button) this.findViewById(R.id.bt_back);
		this.homeButton = (Button) this.findViewById(R.id.home);
		this.titleView = (TextView) this.findViewById(R.id.title);
		this.homeButton.setVisibility(View.INVISIBLE);
		this.titleView.setText("乘车引导");
		mapView = (ImageView) findViewById(R.id.iv_map);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapActivity.this.finish();
			}
		});
		// 获取屏幕尺寸
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mapBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.map_cn);
		// 设置缩放
		matrix.setScale(minScale, minScale);
		centerImage();
		mapView.setImageMatrix(matrix);

		// 触屏监听
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				ImageView view = (ImageView) v;
				// Masking removes the pointer index bits, so a second finger going down or up
				// still matches ACTION_POINTER_DOWN or ACTION_POINTER_UP.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// 主点按下
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					startPoint.set(event.getX(), event.getY());
					mode = 1;
					break;
				// 副点按下
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// 如果连续两点距离大于10，则判定为多点模式
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(midPoint, event);
						mode = 2;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					mode = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == 1) { // 平移
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - startPoint.x,
								event.getY() - startPoint.y);
						System.out.println(event.getX() - startPoint.x + "x"
								+ (event.getY() - startPoint.y) + "y");
					} else if (mode == 2) { // 缩放
						float newDist = spacing(event);
						// Finger distances of 10 px or less are skipped. Scale is relative to the
						// pinch start: fingers 200 px apart that spread to 300 px give 1.5,
						// applied to savedMatrix around the starting midpoint.
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							float scale = newDist / oldDist;
							matrix.postScale(scale, scale, midPoint.x,
									midPoint.y);
						}
					}
					break;
				default:
					break;
				}
				view.setImageMatrix(matrix);
				limitZoom();
				centerImage();
				return true;
			}

			// 计算两点之间的距离
			private float spacing(MotionEvent event) {
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				return (float) Math.sqrt(x * x + y * y);
			}

			// 确定两点的中点
			private void midPoint(PointF point, MotionEvent event) {
				float x = event.getX(0) + event.getX(1);
				float y = event.getY(0) + event.getY(1);
				point.set(x / 2, y / 2);
			}
		});

	}

	/**
	 * 限制最大最小缩放比例
	 */
	protected void limitZoom() {
		// values[0] is the matrix x scale. The check runs only during a pinch: below minScale the
		// matrix is reset to a plain minScale scale, dropping its translation until centerImage
		// moves it back; above maxScale the pinch is undone back to savedMatrix.
		float[] values = new float[9];
		matrix.getValues(values);
		if (mode == 2) {
			if (values[0] < minScale) {
				matrix.setScale(minScale, minScale);
			}
			if (values[0] > maxScale) {
				matrix.set(savedMatrix);
			}
		}
	}

	/**
	 * 图片居中
	 */
	protected void centerImage() {
		adjustPosition(true, true);
	}

	// 调节位置
	private void adjustPosition(boolean x, boolean y) {
		// Maps the bitmap bounds through a copy of matrix to get the image's on-screen rectangle.
		Matrix mr = new Matrix();
		mr.set(matrix);// 获取当前矩阵
		RectF rect = new RectF(0, 0, mapBitmap.getWidth(),
				mapBitmap.getHeight());
		mr.mapRect(rect);// 通过当前矩阵映射得到矩形的四个点的坐标
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;
		// Per axis, an image smaller than the screen is centered; otherwise a gap at the leading
		// edge is closed first, else a gap at the trailing edge. With a screen width of 1080, a
		// 400 px image at left 100 gets deltaX = (1080-400)/2 - 100 = 240; a 2000 px image at left
		// 50 gets deltaX = -50.
		if (y) {
			int screenHeight = dm.heightPixels;
			if (height < screenHeight) {
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) {
				deltaY = screenHeight - rect.bottom;
			}
		}
		if (x) {
			int screenWidth = dm.widthPixels;
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}
		matrix.postTranslate(deltaX, deltaY);
	}
}
