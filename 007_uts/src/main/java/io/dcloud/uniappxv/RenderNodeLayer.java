/*
 * Wraps a platform RenderNode so that content recorded once can be drawn on both hardware and
 * software canvases. record fills the node's display list and keeps the recording callback.
 * setBounds stores the top-left offset that setPivot and software drawing rely on, so it must come
 * before setPivot. draw uses the node directly when hardware-accelerated. Otherwise it replays the
 * kept callback, translated and faded by alpha. The caller's fallback runs whenever the layer has
 * nothing usable to draw.
 */
package io.dcloud.uniappxv;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RenderNode;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * 封装 RenderNode 的绘制层：用 [record] 录制绘制命令，
 * 硬件加速时直接绘制 RenderNode，软件绘制时按偏移和透明度重放录制的命令。
 */
public final class RenderNodeLayer {

	public final RenderNode renderNode;
	public int offsetX;
	public int offsetY;
	/**
	 * Kept so that software canvases, which cannot draw a RenderNode, can replay the same
	 * commands. It is null until record completes or after discardDisplayList.
	 */
	public Function1<? super Canvas, Unit> recorder;
	public float alpha;

	public RenderNodeLayer(String name) {
		this.renderNode = new RenderNode(name);
		Matrix matrix = new Matrix();
		// Clipping is off, so recorded content may draw outside the node's bounds.
		renderNode.setClipToBounds(false);
		renderNode.setClipToOutline(false);
		this.alpha = 1f;
	}

	/**
	 * 设置透明度，无需重新录制即可生效；软件绘制时通过 saveLayerAlpha 实现。
	 *
	 * @param value 透明度 0-1 浮点
	 */
	public void setAlpha(float value) {
		alpha = value;
		renderNode.setAlpha(value);
	}

	/**
	 * 录制绘制命令；该回调会被保存，软件绘制时再次调用。
	 */
	public void record(Function1<? super Canvas, Unit> recorder) {
		Canvas canvas = renderNode.beginRecording();
		try {
			recorder.invoke(canvas);
		} finally {
			renderNode.endRecording();
		}
		// The callback is saved only after recording succeeds. If it throws, the previous callback
		// stays.
		this.recorder = recorder;
	}

	// 记录左上角偏移，供软件绘制时平移使用。
	public void setBounds(int left, int top, int right, int bottom) {
		this.offsetX = left;
		this.offsetY = top;
		renderNode.setPosition(left, top, right, bottom);
	}

	// 传入的枢纽坐标为绝对坐标，换算为相对于左上角的坐标。
	public void setPivot(float x, float y) {
		// For example, bounds starting at left 100 and an absolute pivot x of 150 give a node
		// pivot x of 50.
		renderNode.setPivotX(x - this.offsetX);
		renderNode.setPivotY(y - this.offsetY);
	}

	public void discardDisplayList() {
		renderNode.discardDisplayList();
		// Clearing the callback too means software drawing has nothing to replay until record is
		// called again.
		recorder = null;
	}

	public void draw(Canvas canvas, Function0<Unit> fallback) {
		// Fallback runs when the node has no display list, or when a software canvas has no
		// callback to replay. Drawing then continues rather than stopping.
		boolean requiresRecordFallback = !canvas.isHardwareAccelerated() && recorder == null;
		boolean displayListReady = renderNode.hasDisplayList() && !requiresRecordFallback;
		if (!displayListReady) {
			fallback.invoke();
		}
		if (canvas.isHardwareAccelerated()) {
			canvas.drawRenderNode(renderNode);
			return;
		}
		Function1<? super Canvas, Unit> recorder = this.recorder;
		// A fully transparent layer, or a missing callback, is skipped on software canvases.
		if (recorder == null || alpha <= 0f) return;
		int saveCount = canvas.save();
		try {
			canvas.translate(offsetX, offsetY);
			if (alpha < 1f) {
				// For example, alpha 0.5 gives layer alpha (int) 127.5 = 127.
				canvas.saveLayerAlpha(null, (int) (255 * alpha));
			}
			recorder.invoke(canvas);
		} finally {
			// Restoring to the saved count also drops the alpha layer and the translation.
			canvas.restoreToCount(saveCount);
		}
	}
}
