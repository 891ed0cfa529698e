/*
 * Help detail fragment that loads into a WebView the page address its IShare_HelpActivity holds in
 * spc. The layout is inflated in onCreateView, and the address is read only in onActivityCreated,
 * once the host activity exists; while spc is null nothing is loaded and the WebView stays blank.
 */
package sjtu.ishare.ishare_passenger.activity.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.app.IShare_Fragment;

/**
 * 帮助详情页面：显示Activity的spc所指的页面
 */

public class IShare_HelpActivity_SpecificFragment extends IShare_Fragment {

    /**
     * Narrows the base class's activity to IShare_HelpActivity; the cast throws if this fragment
     * is hosted by any other activity.
     */
    public IShare_HelpActivity getIShareActivity() {
        return (IShare_HelpActivity) super.getIShareActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ishare_help_activity_specific_fragment_layout, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // spc is still null while the activity first builds this fragment.
        String page = getIShareActivity().spc;
        if (page != null) {
            WebView info = (WebView) getView().findViewById(R.id.webview_help_specific_info);
            info.loadUrl(page);
        }
    }
}
