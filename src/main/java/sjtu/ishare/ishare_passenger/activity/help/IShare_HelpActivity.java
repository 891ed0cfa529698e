/*
 * Hosts the help screen, which swaps two fragments in one frame: a menu and a detail page. The
 * menu calls back through IShare_FragmentChanged; toFragment then switches to the detail fragment.
 * The page to show is not passed as an argument but through the shared spc field, which the menu
 * writes on each click. The field now records which fragment is on screen, so the back key steps
 * from the detail page to the menu and from the menu out of the activity. The back arrow always
 * closes the activity at once.
 */
package sjtu.ishare.ishare_passenger.activity.help;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.app.IShare_FragmentBaseActivity;
import sjtu.ishare.ishare_passenger.tools.IShare_FragmentChanged;

/**
 * 帮助界面的Activity
 */

public class IShare_HelpActivity extends IShare_FragmentBaseActivity implements IShare_FragmentChanged {


    private ImageView back;  //返回按钮
    FragmentManager fragmentManager;
    IShare_HelpActivity_MainFragment main;
    IShare_HelpActivity_SpecificFragment info;
    protected String phoneNumber;
    /**
     * Set by the menu fragment on each button click to the asset URL of the page that was picked.
     */
    protected String spc;  // specific
    public static final int AGREEMENT = 0;  // 用户协议
    public static final int INTRO = 1;  // APP介绍


    public static final int ABOUT = 2;  // 关于我们
    private final int MAIN = 0;
    private final int INFO = 1;
    /**
     * Either MAIN or INFO. It starts at MAIN because onCreate ends with the menu on screen, and
     * toPreviousFragment uses it to decide between returning to the menu and closing.
     */
    private int now = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ishare_help_activity_layout);


        //返回按钮直接关闭帮助界面
        back = (ImageView)findViewById(R.id.imageview_help_back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The detail fragment is built and given the activity here, before it is needed, so that
        // setTabSelection(INFO) reuses this configured instance. The next transaction replaces it
        // with the menu, which is what the user sees first.
        info = new IShare_HelpActivity_SpecificFragment();
        info.setIShareActivity(this);
        transaction.replace(R.id.framelayout_help, info);
        transaction.commit();

        main = new IShare_HelpActivity_MainFragment();
        main.setFragmentChanged(this);
        main.setIShareActivity(this);
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.framelayout_help, main);
        transaction.commit();
    }


    //设置切换的具体fragment
    public void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (index) {
            case MAIN:
                now = MAIN;
                // Fragments are only created when missing, so the instances made in onCreate are
                // normally reused and keep their setup.
                if (main == null) {
                    main = new IShare_HelpActivity_MainFragment();
                    main.setFragmentChanged(this);
                }
                // Returning to the menu slides in from the left, the reverse of the slide used to
                // reach the detail page.
                transaction.setCustomAnimations(R.anim.ishare_in_from_left,
                        R.anim.ishare_out_from_right);
                transaction.replace(R.id.framelayout_help, main);
                break;
            case INFO:
                now = INFO;
                if (info == null) {
                    info = new IShare_HelpActivity_SpecificFragment();
                }
                transaction.setCustomAnimations(R.anim.ishare_in_from_right,
                        R.anim.ishare_out_from_left);
                transaction.replace(R.id.framelayout_help, info);
                break;

        }
        transaction.commit();
    }


    //接口，必须实例化在加入fragment时，传入当前activity的方法


    @Override
    public void toNextFragment() {
    }


    @Override
    //让系统返回键等同于填写界面的返回键
    public void toPreviousFragment() {
        if (now == MAIN){
            finish();
        }else {
            setTabSelection(MAIN);
        }
    }

    /**
     * fg is not read: every call lands on the detail fragment, and which page it shows comes from
     * spc.
     */
    public void toFragment(int fg) {
        setTabSelection(INFO);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that it steps back one fragment instead of closing the
        // activity from the detail page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toPreviousFragment();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish(), so both the back arrow and the back key close with the
        // slide that reverses the one the main screen uses to open help.
        overridePendingTransition(R.anim.ishare_in_from_left,
                R.anim.ishare_out_from_right);
    }

}
