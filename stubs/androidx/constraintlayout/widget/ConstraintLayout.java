// Stand-in for androidx ConstraintLayout (served only as an AAR): a frame layout whose params carry the parent constraints; a child of size 0 held to all four parent sides fills it.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
                if (params.width == 0 && params.startToStart == LayoutParams.PARENT_ID && params.endToEnd == LayoutParams.PARENT_ID) params.width = LayoutParams.MATCH_PARENT;
                if (params.height == 0 && params.topToTop == LayoutParams.PARENT_ID && params.bottomToBottom == LayoutParams.PARENT_ID) params.height = LayoutParams.MATCH_PARENT;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public static final int PARENT_ID = 0;
        public static final int UNSET = -1;
        public int startToStart = UNSET;
        public int endToEnd = UNSET;
        public int topToTop = UNSET;
        public int bottomToBottom = UNSET;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
