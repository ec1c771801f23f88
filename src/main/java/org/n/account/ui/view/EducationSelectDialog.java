/*
 * Shows a dialog with one radio button per entry of the education_array resource, with a divider
 * view between neighbouring buttons. Checking a button stores its text in mEducation.university.
 * Calling show() after setCurrentEducation checks the matching button, which also fires the
 * listener and fills mEducation. The delete icon clears mEducation before dismissing, and the save
 * text only dismisses. Callers read the outcome with getSelectEdu.
 */
package org.n.account.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.n.account.core.model.Education;
import org.n.account.ui.R;
import org.n.account.ui.utils.UIAccountUtils;

/**
 * 选择学历对话框
 */
public class EducationSelectDialog extends Dialog {
    public RadioGroup radioGroup;
    public String currentEducation;
    public Education mEducation;


    public EducationSelectDialog(@NonNull Context context) {
        this(context, R.style.AccountUIDialog_Center);
    }

    public EducationSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_choose_education);
        setCanceledOnTouchOutside(false);

        radioGroup = findViewById(R.id.radio_group);
        TextView saveTv = findViewById(R.id.tv_save);
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEducation = null;
                dismiss();
            }
        });

        String[] array = context.getResources().getStringArray(R.array.education_array);
        for (int i = 0; i < array.length; i++) {
            String order = array[i];
            RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.layout_edcation_radio, null);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) radioGroup.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            radioButton.setText(order);
            // Ids are the index shifted left 16 bits: 0, 65536, 131072 and so on, which keeps them
            // distinct for lookup in the listener.
            radioButton.setId(i << 16);
            radioButton.setLayoutParams(layoutParams);
            View v = new View(context);
            v.setPadding(UIAccountUtils.dp2px(context, 10), 0, UIAccountUtils.dp2px(context, 10), 0);
            v.setBackgroundResource(R.drawable.shape_gradient_line);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIAccountUtils.dp2px(context, 1));
            v.setLayoutParams(layoutParams1);
            // Children alternate button, divider, button, so count-based indexes do not map to
            // array positions.
            if (i == 0) {
                radioGroup.addView(radioButton);
            } else {
                radioGroup.addView(v);
                radioGroup.addView(radioButton);
            }
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group and looks up the button by that id. The
                // listener fires for every check, so each new selection overwrites university.
                int chid = group.getCheckedRadioButtonId();
                RadioButton rb = findViewById(chid);
                if (mEducation == null) {
                    mEducation = new Education();
                }
                mEducation.university = rb.getText().toString();

            }
        });

    }

    public void setCurrentEducation(String currentEducation) {
        this.currentEducation = currentEducation;
    }

    /**
     * Returns null if nothing was checked or the delete icon was used. Otherwise it returns the
     * same object each time.
     */
    public Education getSelectEdu() {
        return mEducation;
    }

    @Override
    public void show() {
        // The dialog is shown first and a button is then checked. Only the first button whose text
        // matches is checked, and when none match, nothing changes.
        super.show();

        int count = radioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = radioGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                RadioButton rb = (RadioButton) view;
                if (TextUtils.equals(currentEducation, rb.getText().toString())) {
                    rb.setChecked(true);
                    break;
                }
            }
        }
    }

}
