/*
 * Hosts two patient-list fragments in one container and swaps them with replace when the radio
 * group changes, starting with the new-patient list. A click on flayout_view_title opens a
 * SilkManagerDialog. Child results reach the fragments through their static instance fields.
 * Request code 1 removes the returned index from both lists, and request code 0 reloads groups.
 * Every result then rebuilds the all-patients adapter and reloads its groups.
 */
package net.taldatec.wet.liverdoctor_fat.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import net.taldatec.wet.liverdoctor_fat.App;
import net.taldatec.wet.liverdoctor_fat.BaseFragmentActivity;
import net.taldatec.wet.liverdoctor_fat.R;
import net.taldatec.wet.liverdoctor_fat.adapter.AdapterGroupSilkManager;
import net.taldatec.wet.liverdoctor_fat.view.SilkManagerDialog;

/**
 * 患者管理
 */
public class SilkManagerActivity extends BaseFragmentActivity {

    /**
     * Both fragments are created once in findViewsInit and the same instances are reused on every
     * tab switch.
     */
    private AllSilkFragment allSilkFragment;
    private NewSilkFragment newSilkFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_silk_manager);
        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("患者管理");
        setRightIcon(R.drawable.msg_opear);

        newSilkFragment = new NewSilkFragment();
        allSilkFragment = new AllSilkFragment();
        // The new-patient list is shown first, before any radio button changes.
        getSupportFragmentManager().beginTransaction().replace(R.id.flayout_silk_manager, newSilkFragment).commit();

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_silk_manager);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_silk_manager_new:
                        getSupportFragmentManager().beginTransaction().replace(R.id.flayout_silk_manager, newSilkFragment).commit();
                        break;
                    case R.id.rb_silk_manager_all:
                        getSupportFragmentManager().beginTransaction().replace(R.id.flayout_silk_manager, allSilkFragment).commit();
                        break;
                }
            }
        });
    }

    private void showManagerDialog() {
        SilkManagerDialog silkManagerDialog = new SilkManagerDialog(this);
        // The window animation style is set before show, so the opening animation uses it.
        silkManagerDialog.getWindow().setWindowAnimations(R.style.mystyle);
        silkManagerDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (AllSilkFragment.instance != null) {
                AllSilkFragment.instance.getGroups();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            if (AllSilkFragment.instance != null) {
                // The index comes from the delete result of the patient screen; List.remove(int)
                // removes by position.
                AllSilkFragment.instance.adapterGroupSilkManager.slist.remove(data.getIntExtra("index", -1));
                AllSilkFragment.instance.adapterGroupSilkManager.adapterSilkManager.notifyDataSetChanged();
            }
            if (NewSilkFragment.instance != null) {
                NewSilkFragment.instance.adapterSilkManager.list.remove(data.getIntExtra("index", -1));
                NewSilkFragment.instance.adapterSilkManager.notifyDataSetChanged();
            }
        }
        // This runs for every result, including cancelled ones: the adapter is rebuilt over the
        // fragment's list and groups are fetched again, so for request code 0 getGroups runs
        // twice.
        if (AllSilkFragment.instance != null) {
            AllSilkFragment.instance.adapterGroupSilkManager = new AdapterGroupSilkManager(AllSilkFragment.instance.getActivity(), AllSilkFragment.instance.list);
            AllSilkFragment.instance.xListView.setAdapter(AllSilkFragment.instance.adapterGroupSilkManager);
            AllSilkFragment.instance.getGroups();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.flayout_view_title:
                showManagerDialog();
                break;
        }
    }

}
