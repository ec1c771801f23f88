/*
 * Lets the user edit one profile value and returns it to the caller through the activity result.
 * The value can be a single text field, a hobbies string, an address with four fields or an
 * education entry with two fields. initIntent reads the extras and picks a layout by editType, and
 * initViews, initListeners and onLoad then work on the views of that layout. The shared fields
 * editType, limitNum and isSave decide what the text watchers show and when the save button is
 * enabled. save() trims the fields, puts them in a result Intent and finishes the activity.
 */
package org.n.account.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.n.account.core.constant.Constant;
import org.n.account.core.model.Address;
import org.n.account.core.model.Education;
import org.n.account.core.utils.Utils;
import org.n.account.ui.R;
import org.n.account.ui.utils.UIAccountUtils;

public class EditContentActivity extends SDKActivity {

    public String content;
    /**
     * Set from the "limit_num" extra, with 0 when the extra is absent. A negative value hides the
     * counter and allows many lines, 0 hides the counter and allows one line, and a positive value
     * shows a remaining-characters counter.
     */
    public int limitNum;
    public String title;
    /**
     * Set from the "edit_type" extra, with NAME when the extra is absent. ADDRESS, EDUCATION and
     * HOBBRIES have their own layouts, and any other value uses the single-text layout. Only USERID
     * and HOBBRIES get character checks.
     */
    public int editType;
    public int themeResId;//主题
    public List<String> hobbies;
    public Address address;

    public Education education;


    public ImageView mBackTv;
    public TextView mTitleTv;
    public Button mSaveBtn;
    public EditText mContentEdt;
    public TextView mLimitNumTv, mNoticeTv;
    public InputMethodManager imm;

    /**
     * Set to false by the character checks for USERID and HOBBRIES when a disallowed character is
     * found.
     */
    public boolean isSave = true;
    public TextWatcher educationTextWatcher;
    public EditText mAddressEdt, mCityTownEdt, mZipCodeEdt, mNeighborhoodEdt;
    /**
     * Boxed backgrounds built by getBoxDrawable(); they are only created below API 23. While null,
     * the views fall back to the focused_edittext resource.
     */
    public LayerDrawable d1;
    public LayerDrawable d2;
    public LayerDrawable d3;
    public LayerDrawable d4;

    public EditText mUniversityEdt;
    public EditText mHighSchoolEdt;

    /**
     * Read from the theme in initViews. getBoxDrawable() reads it, so it must be set before
     * getBoxDrawable() runs.
     */
    public int titleBarColor;


    @Override
    public boolean isTranslucent() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

    }

    @Override
    public void initIntent(Intent intent) {
        // Reads the extras and then sets the theme and the content view. The theme must be applied
        // before setContentView so that the inflated layout uses it.
        content = intent.getStringExtra("content");
        limitNum = intent.getIntExtra("limit_num", 0);
        title = intent.getStringExtra("title");
        themeResId = intent.getIntExtra("theme_id", 0);
        editType = intent.getIntExtra("edit_type", Constant.EditType.NAME);
        // 0 means no theme extra, so the activity keeps its default theme.
        if (themeResId > 0) {
            setTheme(themeResId);
        }
        // The layout chosen here decides which view ids initViews can find. HOBBRIES, EDUCATION
        // and ADDRESS also read their structured input value here.
        switch (editType) {
            case Constant.EditType.NAME:
            case Constant.EditType.WHATSUP:
            case Constant.EditType.USERID:
            case Constant.EditType.OCCUPATION:
            default:
                setContentView(R.layout.aty_edit_content);
                break;
            case Constant.EditType.ADDRESS://地址
                address = intent.getParcelableExtra("address");
                setContentView(R.layout.item_edit_address);
                break;
            case Constant.EditType.HOBBRIES://爱好
                hobbies = intent.getStringArrayListExtra("hobbies");
                setContentView(R.layout.aty_edit_content);
                break;
            case Constant.EditType.EDUCATION://教育经历
                education = intent.getParcelableExtra("education");
                setContentView(R.layout.item_edit_education);

                break;
        }


    }

    @Override
    public void initViews() {
        // Binds the views of the layout chosen for editType and styles them. The back icon is
        // wrapped and tinted with the theme's title-bar text color. titleBarColor comes from the
        // theme's logout text color, with 0 when the attribute is missing.
        mBackTv = Utils.findView(this, R.id.back_tv);
        mSaveBtn = Utils.findView(this, R.id.save_btn);
        mTitleTv = Utils.findView(this, R.id.title_tv);
        mTitleTv.setText(title);
        mSaveBtn.setText(R.string.save);


        if (getTheme() != null) {
            TypedArray typedArray = getTheme().obtainStyledAttributes(R.styleable.ProfileStyle);
            Drawable bd = DrawableCompat.wrap(mBackTv.getDrawable());
            titleBarColor = typedArray.getColor(R.styleable.ProfileStyle_profile_logout_textColor, 0);
            ColorStateList colorList = typedArray.getColorStateList(R.styleable.ProfileStyle_profile_titleBar_textColor);
            DrawableCompat.setTintList(bd, colorList);
            mBackTv.setImageDrawable(bd);
            typedArray.recycle();
        }
        // This runs after titleBarColor is read above, because getBoxDrawable() paints its bottom
        // line with that color. The number of drawables matches the number of edit fields: four for
        // an address, two for education, one otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            switch (editType) {
                case Constant.EditType.ADDRESS://地址
                    d1 = getBoxDrawable();
                    d2 = getBoxDrawable();
                    d3 = getBoxDrawable();
                    d4 = getBoxDrawable();
                    break;
                case Constant.EditType.EDUCATION://教育经历
                    d1 = getBoxDrawable();
                    d2 = getBoxDrawable();
                    break;
                default:
                    d1 = getBoxDrawable();
                    break;
            }
        }
        switch (editType) {
            case Constant.EditType.NAME:
            case Constant.EditType.WHATSUP:
            case Constant.EditType.USERID:
            case Constant.EditType.OCCUPATION:
            case Constant.EditType.HOBBRIES://爰好
            default:
                mContentEdt = Utils.findView(this, R.id.content_edt);
                mNoticeTv = Utils.findView(this, R.id.content_notice_tv);
                mLimitNumTv = Utils.findView(this, R.id.limit_num_tv);
                // Example: limit_num 30 shows "30" in the counter and allows many lines, while an
                // absent extra gives 0 and a one-line field.
                if (limitNum < 0) {
                    mLimitNumTv.setVisibility(View.GONE);
                    mContentEdt.setMaxLines(Integer.MAX_VALUE);
                } else if (limitNum == 0) {
                    mContentEdt.setMaxLines(1);
                    mLimitNumTv.setVisibility(View.GONE);
                } else {
                    mLimitNumTv.setVisibility(View.VISIBLE);
                    mLimitNumTv.setText(String.valueOf(limitNum));
                    mContentEdt.setMaxLines(Integer.MAX_VALUE);
                }
                if (d1 != null) {
                    Utils.findView(this, R.id.content_layout).setBackgroundDrawable(d1);
                } else {
                    Utils.findView(this, R.id.content_layout).setBackgroundResource(R.drawable.focused_edittext);
                }

                break;
            case Constant.EditType.ADDRESS:
                mAddressEdt = Utils.findView(this, R.id.address_content_edt);
                mCityTownEdt = Utils.findView(this, R.id.city_town_content_edt);
                mZipCodeEdt = Utils.findView(this, R.id.zip_content_edt);
                mNeighborhoodEdt = Utils.findView(this, R.id.neighborhood_content_edt);
                if (d1 != null) {
                    mAddressEdt.setBackgroundDrawable(d1);
                    mCityTownEdt.setBackgroundDrawable(d2);
                    mZipCodeEdt.setBackgroundDrawable(d3);
                    mNeighborhoodEdt.setBackgroundDrawable(d4);
                } else {
                    mAddressEdt.setBackgroundResource(R.drawable.focused_edittext);
                    mCityTownEdt.setBackgroundResource(R.drawable.focused_edittext);
                    mZipCodeEdt.setBackgroundResource(R.drawable.focused_edittext);
                    mNeighborhoodEdt.setBackgroundResource(R.drawable.focused_edittext);
                }

                break;
            case Constant.EditType.EDUCATION:
                mUniversityEdt = Utils.findView(this, R.id.university_content_edt);
                mHighSchoolEdt = Utils.findView(this, R.id.high_school_content_edt);
                if (d1 != null) {
                    mUniversityEdt.setBackgroundDrawable(d1);
                    mHighSchoolEdt.setBackgroundDrawable(d2);
                } else {
                    mUniversityEdt.setBackgroundResource(R.drawable.focused_edittext);
                    mHighSchoolEdt.setBackgroundResource(R.drawable.focused_edittext);
                }
                break;
        }


    }

    @Override
    public void initListeners() {
        // Wires save and back, then adds input watchers that suit editType. Back hides the
        // keyboard and finishes without setting a result.
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(mSaveBtn.getWindowToken(), 0);
                finish();
            }
        });

        switch (editType) {
            case Constant.EditType.NAME:
            case Constant.EditType.WHATSUP:
            case Constant.EditType.USERID:
            case Constant.EditType.OCCUPATION:
            case Constant.EditType.HOBBRIES://爱好
            default:
                mContentEdt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        //在每次输入后首先判断是否有特殊字符
                        if (editType == Constant.EditType.USERID) {
                            String str = mContentEdt.getText().toString();
                            if (matchExceptUnderscore(str)) {
                                mNoticeTv.setText(R.string.notice_special_character_underscore);
                                mNoticeTv.setEnabled(false);
                                isSave = false;
                            } else {
                                mNoticeTv.setText(R.string.notice_edit_id);
                                mNoticeTv.setEnabled(true);
                                isSave = true;
                            }
                        } else if (editType == Constant.EditType.HOBBRIES) {
                            String str = mContentEdt.getText().toString();
                            if (matchExceptSemicolons(str)) {
                                mNoticeTv.setText(R.string.notice_special_character_semicolons);
                                mNoticeTv.setEnabled(false);
                                isSave = false;
                            } else {
                                mNoticeTv.setText(R.string.notice_edit_hobbies);
                                mNoticeTv.setEnabled(true);
                                isSave = true;
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        //输入完成后判断
                        int strLength = s.length();
                        if (limitNum > 0) {
                            int num = limitNum - strLength;
                            mLimitNumTv.setText(String.valueOf(num));


                            // The ID (USERID) and hobbies (HOBBRIES) also need isSave, which
                            // onTextChanged clears while the text holds a refused character.
                            if ((isSave || (editType != Constant.EditType.HOBBRIES && editType != Constant.EditType.USERID))
                                    && num >= 0 && strLength > 0) {
                                mLimitNumTv.setEnabled(true);
                                mSaveBtn.setEnabled(true);
                            } else {
                                mLimitNumTv.setEnabled(false);
                                mSaveBtn.setEnabled(false);
                            }
                        } else {
                            // Any non-empty text enables save, but for the ID and hobbies only
                            // while isSave holds.
                            if (strLength > 0 && (isSave || (editType != Constant.EditType.HOBBRIES && editType != Constant.EditType.USERID))) {
                                mSaveBtn.setEnabled(true);
                            } else {
                                mSaveBtn.setEnabled(false);
                            }
                        }
                    }
                });

                mContentEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the Done action saves, and only while Save is enabled. Any exception
                        // from save() is swallowed.
                        if (actionId == EditorInfo.IME_ACTION_DONE && mSaveBtn.isEnabled()) {
                            try {
                                save();
                            } catch (Exception e) {

                            }
                        }
                        // Returning true consumes every editor action, not only Done.
                        return true;
                    }
                });

                break;
            case Constant.EditType.ADDRESS:
                // Each field's watcher gets the other three fields, so the save button follows
                // this field only while the other three are empty.
                mAddressEdt.addTextChangedListener(new MultiTextWatcher(mCityTownEdt, mZipCodeEdt, mNeighborhoodEdt));
                mCityTownEdt.addTextChangedListener(new MultiTextWatcher(mAddressEdt, mZipCodeEdt, mNeighborhoodEdt));
                mZipCodeEdt.addTextChangedListener(new MultiTextWatcher(mCityTownEdt, mAddressEdt, mNeighborhoodEdt));
                mNeighborhoodEdt.addTextChangedListener(new MultiTextWatcher(mCityTownEdt, mZipCodeEdt, mAddressEdt));


                break;
            case Constant.EditType.EDUCATION:
                mUniversityEdt.addTextChangedListener(new MultiTextWatcher(mHighSchoolEdt));
                mHighSchoolEdt.addTextChangedListener(new MultiTextWatcher(mUniversityEdt));
                break;
        }
    }

    private void save() {
        // Hides the keyboard, builds the result for editType, and finishes with RESULT_OK. The
        // null checks guard against a call before the views and imm are set.
        if (imm != null && mSaveBtn != null) {
            imm.hideSoftInputFromWindow(mSaveBtn.getWindowToken(), 0);
        }
        Intent intent = new Intent();
        switch (editType) {
            case Constant.EditType.NAME:
            case Constant.EditType.WHATSUP:
            case Constant.EditType.USERID:
            case Constant.EditType.OCCUPATION:
            default:
                // Trimmed, so "  Bob " is returned as "Bob". An empty field returns an empty
                // string.
                content = mContentEdt.getText().toString().trim();
                intent.putExtra("content", content);

                break;
            case Constant.EditType.ADDRESS:
                // The object read in initIntent is reused, so any field this screen does not edit
                // keeps its incoming value.
                if (address == null) {
                    address = new Address();
                }
                address.address = mAddressEdt.getText().toString().trim();
                address.city_town = mCityTownEdt.getText().toString().trim();
                address.zipCode = mZipCodeEdt.getText().toString().trim();
                address.neighborhood = mNeighborhoodEdt.getText().toString().trim();


                intent.putExtra("address", address);

                break;
            case Constant.EditType.HOBBRIES://爰好
                // The trimmed text is parsed back into a list. The cast requires the returned list
                // to be an ArrayList. When the result is null, no "hobbies" extra is sent, but the
                // result is still RESULT_OK.
                List<String> list = UIAccountUtils.strToHobbies(mContentEdt.getText().toString().trim());
                if (list != null) {
                    intent.putStringArrayListExtra("hobbies", (ArrayList<String>) list);
                }
                break;
            case Constant.EditType.EDUCATION:
                // A new Education is created when none came in, so the result always carries an
                // "education" extra.
                if (education == null) {
                    education = new Education();
                }
                education.highSchool = mHighSchoolEdt.getText().toString().trim();
                education.university = mUniversityEdt.getText().toString().trim();

                intent.putExtra("education", education);
                break;
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLoad() {


        switch (editType) {
            case Constant.EditType.NAME:
                mNoticeTv.setText(R.string.notice_edit_name);
                break;
            case Constant.EditType.WHATSUP:
                mNoticeTv.setText("");
                break;
            case Constant.EditType.USERID:
                mNoticeTv.setText(R.string.notice_edit_id);
                break;
            case Constant.EditType.HOBBRIES:
                mNoticeTv.setText(R.string.notice_edit_hobbies);
                break;
            case Constant.EditType.OCCUPATION:
                mNoticeTv.setText(R.string.notice_edit_occupation);
                break;
            default:
                break;
        }
        EditText imEdt;
        switch (editType) {
            case Constant.EditType.NAME:
            case Constant.EditType.WHATSUP:
            case Constant.EditType.USERID:
            case Constant.EditType.OCCUPATION:
            default:
                imEdt = mContentEdt;
                // Empty or absent content leaves the field untouched, and the save button state
                // then comes from the layout.
                if (!TextUtils.isEmpty(content)) {
                    mContentEdt.setText(content);
                    mContentEdt.setSelection(content.length());
                }
                break;
            case Constant.EditType.HOBBRIES://爰好
                imEdt = mContentEdt;
                if (hobbies != null) {
                    // The list is turned into one editable string, which save() parses back. The
                    // caret is placed at the end.
                    String hobbiesStr = UIAccountUtils.hobbiesToString(hobbies);
                    mContentEdt.setText(hobbiesStr);
                    mContentEdt.setSelection(hobbiesStr.length());
                }

                break;
            case Constant.EditType.ADDRESS:
                imEdt = mAddressEdt;
                // Only the address field gets its caret moved to the end, because it is the one
                // that receives the keyboard.
                if (address != null) {
                    if (!TextUtils.isEmpty(address.address)) {
                        mAddressEdt.setText(address.address);
                        mAddressEdt.setSelection(address.address.length());
                    }
                    if (!TextUtils.isEmpty(address.zipCode)) {
                        mZipCodeEdt.setText(address.zipCode);

                    }
                    if (!TextUtils.isEmpty(address.city_town)) {
                        mCityTownEdt.setText(address.city_town);
                    }
                    if (!TextUtils.isEmpty(address.neighborhood)) {
                        mNeighborhoodEdt.setText(address.neighborhood);
                    }
                }

                break;
            case Constant.EditType.EDUCATION:
                imEdt = mUniversityEdt;
                if (education != null) {
                    if (!TextUtils.isEmpty(education.university)) {
                        mUniversityEdt.setText(education.university);
                        mUniversityEdt.setSelection(education.university.length());
                    }
                    if (!TextUtils.isEmpty(education.highSchool)) {
                        mHighSchoolEdt.setText(education.highSchool);
                    }
                }
                break;

        }
        // The keyboard is shown 300 ms later on the field picked above, after the views have had
        // time to attach.
        imEdt.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(imEdt, InputMethodManager.SHOW_FORCED);
            }
        }, 300);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 判断字符串是否包含特殊字符（下划线除外）
     */
    private boolean matchExceptUnderscore(String s) {
        // Returns true when any single character from the class is found anywhere in s. The class
        // includes space, ASCII punctuation other than underscore, and full-width punctuation. An
        // empty string returns false.
        Pattern p = Pattern.compile("[` ~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");//不包括下划线
        Matcher m = p.matcher(s);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 判断字符串是否包含特殊字符（英文分号除外）
     */
    private boolean matchExceptSemicolons(String s) {
        // Same check as matchExceptUnderscore, but underscore is flagged and the ASCII semicolon
        // is allowed. The full-width semicolon is still flagged.
        Pattern p = Pattern.compile("[` _~!@#$%^&*()+=|{}':',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");//包括下划线，不包括英文分号
        Matcher m = p.matcher(s);
        if (m.find()) {
            return true;
        }
        return false;
    }


    /**
     * 获取框状背景
     */
    private LayerDrawable getBoxDrawable() {
        // Builds two filled rectangles, with a white layer over a titleBarColor layer. The white
        // layer is inset 1 dp from the bottom, so only a 1 dp bottom line in titleBarColor shows.
        // When titleBarColor is 0, that line is fully transparent.
        ShapeDrawable mDrawable2 = new ShapeDrawable();
        RectShape rectShape2 = new RectShape();
        mDrawable2.setShape(rectShape2);
        mDrawable2.getPaint().setStyle(Paint.Style.FILL);
        mDrawable2.getPaint().setColor(getResources().getColor(R.color.page_white_color));


        ShapeDrawable mDrawable1 = new ShapeDrawable();
        RectShape rectShape1 = new RectShape();
        mDrawable1.setShape(rectShape1);
        mDrawable1.getPaint().setStyle(Paint.Style.FILL);
        mDrawable1.getPaint().setColor(titleBarColor);


        Drawable[] ds = {mDrawable1, mDrawable2};
        LayerDrawable drawable = new LayerDrawable(ds);
        // Index 1 is the white layer, and the inset is left, top, right, bottom.
        drawable.setLayerInset(1, 0, 0, 0, UIAccountUtils.dp2px(this, 1));//第几个，左，上，右，下
        return drawable;
    }


    /**
     * Enables save from the field it watches only when all the given other fields are empty. While
     * any of them has text, the button state is left unchanged.
     */
    public class MultiTextWatcher implements TextWatcher {
        public EditText[] editTexts;

        public MultiTextWatcher(EditText... editTexts) {
            super();
            this.editTexts = editTexts;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: if the zip field holds "123" and the address field is cleared, this returns
            // early and save stays enabled.
            for (EditText editText : editTexts) {
                if (editText.getText().length() > 0) {
                    return;
                }
            }
            if (s.length() > 0) {
                mSaveBtn.setEnabled(true);
            } else {
                mSaveBtn.setEnabled(false);
            }
        }
    }
}
