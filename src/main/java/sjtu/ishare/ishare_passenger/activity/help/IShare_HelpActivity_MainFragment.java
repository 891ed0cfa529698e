/*
 * Shows the help menu with three buttons. Each button asks the host, through the
 * IShare_FragmentChanged callback, to switch to the detail fragment, and stores the matching asset
 * page in the host's spc field. setFragmentChanged must be called before any button is clicked.
 * The host must be an IShare_HelpActivity, because getIShareActivity casts to it.
 */
package sjtu.ishare.ishare_passenger.activity.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.app.IShare_Fragment;
import sjtu.ishare.ishare_passenger.tools.IShare_FragmentChanged;

/**
 * 帮助主页面
 */

public class IShare_HelpActivity_MainFragment extends IShare_Fragment{
    private Button toAgreement;  //用户协议按钮
    private Button toIntro;  //关于乘享按钮
    private Button toAbout;  //关于我们按钮
    private IShare_FragmentChanged  fc;

    //每个Fragment都可以用getIShareActivity()直接调用本Activity
    //此处返回已强制转换为IShare_HelpActivity的Activity
    public IShare_HelpActivity getIShareActivity() {
        // The cast throws ClassCastException if this fragment is attached to any other activity
        // type.
        return (IShare_HelpActivity) super.getIShareActivity();
    }


    public void setFragmentChanged(IShare_FragmentChanged fc){
        this.fc = fc;
    }



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View messageLayout = inflater.inflate(R.layout.ishare_help_activity_main_fragment_layout,container,false);
        return messageLayout;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The buttons are looked up through the activity rather than in messageLayout. By
        // onActivityCreated the fragment's view is already in the activity's hierarchy, so these
        // lookups find them.
        toAgreement = (Button)getActivity().findViewById(R.id.button_help_main_to_agreement);
        toIntro = (Button)getActivity().findViewById(R.id.button_help_main_to_intro);
        toAbout = (Button)getActivity().findViewById(R.id.button_help_main_to_about);
        toAgreement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each handler passes its own constant, but the host's toFragment does not read
                // it, so only the URL written to spc tells the three pages apart.
                fc.toFragment(IShare_HelpActivity.AGREEMENT);
                getIShareActivity().spc = "file:///android_asset/agreement.html";
            }
        });
        toIntro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fc.toFragment(IShare_HelpActivity.INTRO);
                getIShareActivity().spc = "file:///android_asset/aboutpro.html";
            }
        });
        toAbout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fc.toFragment(IShare_HelpActivity.ABOUT);
                getIShareActivity().spc = "file:///android_asset/aboutus.html";
            }
        });
    }
}
