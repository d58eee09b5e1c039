// Stand-in for the load-more fork of Ultra Pull-To-Refresh (in.srain.cube:ptr-load-more), which is not
// served on Maven Central: plain text header and footer, no images.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Builds a pull-to-refresh layout whose header and footer are centred TextViews with 15dp vertical
 * padding, and rewrites their texts from the status codes passed to onStatusChange.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private final TextView mHeaderText;
    private final TextView mFooterText;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderText = createText(context, "下拉刷新");
        mFooterText = createText(context, "上拉加载更多");
        setHeaderView(mHeaderText);
        setFooterView(mFooterText);
    }

    private static TextView createText(Context context, String text) {
        TextView view = new TextView(context);
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    @Override
    protected void onStatusChange(int status) {
        switch (status) {
            case STATUS_RELEASE_TO_REFRESH:
                mHeaderText.setText("释放刷新");
                break;
            case STATUS_REFRESHING:
                mHeaderText.setText("正在刷新...");
                break;
            case STATUS_LOADING:
                mFooterText.setText("正在加载...");
                break;
            default:
                mHeaderText.setText("下拉刷新");
                mFooterText.setText("上拉加载更多");
                break;
        }
    }
}
