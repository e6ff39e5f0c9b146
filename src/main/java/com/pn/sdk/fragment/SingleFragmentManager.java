/*
 * Keeps one FragmentManager and one container ViewGroup and uses them to stack BaseFragment pages
 * inside that container. show creates a fresh instance of the given class by reflection,
 * optionally clears existing fragments first, adds it with a back stack entry and hands this
 * manager to the fragment. Removals use commitNow, so each completes before the next step, while
 * the add uses commitAllowingStateLoss. onDestroy removes every fragment and nulls the manager,
 * and from then on calls that touch fragments return early through managerIsNull, so an instance
 * is not reusable afterwards.
 */
package com.pn.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;

import java.util.List;

public class SingleFragmentManager {

    private final String TAG = "PnSDK SingleFragmentManager ";
    private FragmentManager mManager;
    private ViewGroup mParent;

    /**
     * A null frameLayout is accepted and only logged; creatFragment then refuses to add anything
     * and finishActivity cannot find an activity to finish.
     */
    public SingleFragmentManager(ViewGroup frameLayout, FragmentManager manager) {
        if (frameLayout != null) {
            PnLog.d(TAG, "frameLayout parent: " + frameLayout.toString());
        } else {
            PnLog.e(TAG, "frameLayout is null!");
        }
        mParent = frameLayout;
        mManager = manager;
    }

    /**
     * @desc: 显示新的Fragment，创建新的Fragment
     */
    public void show(Class<? extends BaseFragment> baseFragment, Bundle bundle, boolean isRemoveOther) {
        PnLog.v(TAG, "---------显示Fragment---------" + baseFragment);
        creatFragment(baseFragment, bundle, isRemoveOther);
    }

    public void onDestroy() {
        PnLog.v(TAG, "**--onDestroy()--**");
        if (managerIsNull("onDestroy")) return;

        List<Fragment> fragments = mManager.getFragments();
        // Every fragment the manager holds is removed, not only ones added here; each commit is
        // wrapped so one failing removal, such as after the host has saved its state, does not
        // stop the rest.
        for (int i = 0; i < fragments.size(); i++) {
            PnLog.d(TAG, "移除fragment：" + fragments.get(i).getClass().getName());
            FragmentTransaction fragmentTransaction = mManager.beginTransaction().remove(fragments.get(i));
            try {
                fragmentTransaction.commitNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // From here on, show and the remove methods log and return without doing anything.
        mManager = null;
    }

    /**
     * @desc: 移除Fragment
     */
    public void removeFragment(BaseFragment fragment) {
        PnLog.v(TAG, "---------移除Fragment---------");
        if (managerIsNull("removeFragment")) return;
        if (fragment == null) {
            PnLog.e(TAG, "removeFragment  fragment is null, return!");
            return;
        }
        PnLog.d(TAG, "移除: " + fragment.getClass().getName());

        try {
            // commitNow removes synchronously, so once this returns without throwing the fragment
            // is already gone from the manager.
            mManager.beginTransaction().remove(fragment).commitNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeFragmentByName(String fragmentName) {
        if (managerIsNull("removeFragmentByName")) return;
        if (TextUtils.isEmpty(fragmentName)) {
            PnLog.e(TAG, "removeFragmentByName , fragmentName is empty , return! ");
            return;
        }
        PnLog.v(TAG, "removeFragmentByName, 移除: " + fragmentName);
        List<Fragment> fragments = mManager.getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            PnLog.d(TAG, "fragment：" + fragments.get(i).getClass().getName());
            // Matches on the fully qualified class name, e.g. com.pn.sdk.fragment.PnWaitFragment;
            // the simple name PnWaitFragment matches nothing. Every fragment of that class is
            // removed.
            if (fragments.get(i).getClass().getName().equals(fragmentName)) {
                PnLog.d(TAG, "removeFragmentByName, 移除fragment：" + fragments.get(i).getClass().getName());
                FragmentTransaction fragmentTransaction = mManager.beginTransaction().remove(fragments.get(i));
                try {
                    fragmentTransaction.commitNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @desc : 获取存在的Fragment的数量
     */
    public int getFragmentNum() {
        int fragmentNum = 0;
        if (managerIsNull("getFragmentNum")) return 0;
        // The count includes hidden fragments as well as visible ones; isShowFragments is the
        // check for visibility.
        if (mManager.getFragments() != null) {
            fragmentNum = mManager.getFragments().size();
        } else {
            PnLog.e(TAG, "getFragmentNum ,mManager getFragments is null , return 0 !");
        }
        return fragmentNum;
    }

    /**
     * @desc: 如果存在显示的Fragment，返回true，否则返回false
     */
    public boolean isShowFragments() {
        PnLog.v(TAG, "**--isShowFragments--**");
        if (managerIsNull("isShowFragments")) return false;
        List<Fragment> fragments = mManager.getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            PnLog.d(TAG, "fragment：" + fragments.get(i).getClass().getName());
            // Returns at the first visible fragment; with none, including an empty list, the
            // result is false.
            if (fragments.get(i).isVisible()) {
                PnLog.d(TAG, "isShowFragments, showing fragment：" + fragments.get(i).getClass().getName());
                return true;
            }
        }
        PnLog.d(TAG, "isShowFragments, not have show fragment, retur false!");
        return false;
    }

    /**
     * @desc: 输出存在的Fragment
     */
    public void ouputFragments() {
        if (managerIsNull("ouputFragments")) return;
        List<Fragment> fragments = mManager.getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            PnLog.d(TAG, "存在的Fragment" + fragments.get(i).getClass().getName());
        }
    }

    /**
     * @desc: 结束当前的Activity
     */
    public void finishActivity() {
        PnLog.v(TAG, "**--finishActivity()--**");
        onDestroy();
        // The manager is torn down before the activity is looked up, so fragments are removed even
        // when mParent is null and no activity is finished.
        if (mParent == null)
            return;
        Activity activity = PnUtils.getActivityFromView(mParent);
        if (activity != null) {
            PnLog.d(TAG, "finishActivity: " + activity.getLocalClassName());
            activity.finish();
        }
    }

    private void creatFragment(Class<? extends BaseFragment> baseFragment, Bundle bundle, boolean isRemoveOther) {
        PnLog.d(TAG, "creatFragment");
        if (managerIsNull("creatFragment")) return;
        if (mParent == null) {
            PnLog.e(TAG, "creatFragment mParent is null , return!");
            return;
        }
        PnLog.d(TAG, "creatFragment framgment: " + baseFragment.toString() + " name: " + baseFragment.getName());

        // A true replace flag in the bundle removes every existing fragment, whatever its class.
        if (bundle != null && bundle.getBoolean("replace")) {
            List<Fragment> fragments = mManager.getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                PnLog.d(TAG, "fragment：" + fragments.get(i).getClass().getName());

                PnLog.d(TAG, "creatFragment,tag is replace, 移除fragment：" + fragments.get(i).getClass().getName());
                FragmentTransaction fragmentTransaction = mManager.beginTransaction().remove(fragments.get(i));
                try {
                    fragmentTransaction.commitNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // isRemoveOther removes only existing fragments of the same class as the one being shown:
        // showing PnWaitFragment drops an earlier PnWaitFragment but keeps a PnWebviewFragment. It
        // runs after the replace pass, so with both set it finds nothing left.
        if (isRemoveOther) {
            List<Fragment> fragments = mManager.getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i).getClass().getName().equals(baseFragment.getName())) {
                    PnLog.d(TAG, "移除fragment：" + baseFragment.getName());
                    FragmentTransaction fragmentTransaction = mManager.beginTransaction().remove(fragments.get(i));
                    try {
                        fragmentTransaction.commitNow();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        //创建Fragment
        BaseFragment fragment = null;
        try {
            // newInstance needs a public no-argument constructor; the arguments bundle, possibly
            // null, is attached before the fragment is added.
            fragment = baseFragment.newInstance();
            fragment.setArguments(bundle);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        //利用Fragment管理者开启事务
        FragmentTransaction transaction = mManager.beginTransaction()
                .add(mParent.getId(), fragment);

        // The back stack entry is named after the class, e.g.
        // com.pn.sdk.fragment.PnWebviewFragment.
        transaction.addToBackStack(baseFragment.getName());
        // commitAllowingStateLoss does not throw when the host has already saved its state, and
        // the add is queued rather than run at once.
        transaction.show(fragment)
                .commitAllowingStateLoss();
        //给当前fragment设置fragmentManager
        fragment.setSingleFragmentManager(this);
    }

    /**
     * Logs the calling method's name when the manager is gone, so each early return can be traced.
     */
    private boolean managerIsNull(String function) {
        if (mManager == null) {
            PnLog.e(TAG, function + ", mManager is null!");
            return true;
        }

        return false;
    }
}
