/*
 * Verification-code input made of a horizontal row of codeNumber single-character EditText boxes.
 * Only the box at currentIndex is meant to take input. Typing a character moves forward, a delete
 * key on an empty box moves back, and filling the last box fires ComplementInputListener. One
 * TextWatcher and key listener serve every box and act on currentIndex rather than on the view
 * that fired. getInputValueStr joins the boxes' text, and clearAllData returns the row to its
 * first box.
 */
package com.meldalin.app.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldalin.app.R;

import java.lang.reflect.Field;

public class VerificationCodeLayout extends LinearLayout implements TextWatcher,View.OnKeyListener {

    //验证码数目
    private int codeNumber;
    //验证码字体颜色
    private int codeTextColor;
    //输入框背景
    private Drawable editBackground;
    //验证码字体大小
    private float editTextSize;
    //输入类型
    private int editInputType;
    //输入框宽
    private int editWidth;
    //输入框高
    private int editHeight;
    //输入框间距
    private float codePadding;
    //当前输入焦点
    private int currentIndex = 0;

    /**
     * Reassigned for every box in initView, so afterwards it holds the last box's params.
     */
    private LayoutParams mEditParams;

    //自动完成接口
    private ComplementInputListener listener;

    public VerificationCodeLayout(Context context) {
        this(context,null);
    }

    public VerificationCodeLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VerificationCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //读取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.validCode, defStyleAttr, 0);
        // Defaults: 6 boxes, colour 0, input type 2 (InputType.TYPE_CLASS_NUMBER).
        codeNumber = typedArray.getInteger(R.styleable.validCode_codeNumber, 6);
        codeTextColor = typedArray.getColor(R.styleable.validCode_codeTextColor, 0);
        editBackground = typedArray.getDrawable(R.styleable.validCode_editBackground);
        // Read in pixels and later applied with COMPLEX_UNIT_PX, so the size is not scaled a
        // second time.
        editTextSize = typedArray.getDimensionPixelSize(R.styleable.validCode_editTextSize,getResources().getDimensionPixelSize(R.dimen.textSize_normal));
        editInputType = typedArray.getInteger(R.styleable.validCode_editInputType,2);
        // Width and height default to 0, which gives zero-sized boxes unless the XML sets them.
        editWidth = (int) typedArray.getDimension(R.styleable.validCode_editWidth, 0);
        editHeight = (int) typedArray.getDimension(R.styleable.validCode_editHeight, 0);
        codePadding = typedArray.getDimension(R.styleable.validCode_codePadding, 0);
        typedArray.recycle();

        // The boxes are created once here, so codeNumber and the attributes are fixed after
        // construction.
        setOrientation(LinearLayout.HORIZONTAL);
        //初始化控件
        initView(context);
    }

    private void initView(Context context){
        for (int i = 0; i < codeNumber; i++) {
            final EditText editText = new EditText(context);
            //设置编辑光标
            try {
                // Reflection sets TextView's private cursor drawable resource; if the field cannot
                // be reached, the error is printed and the default cursor stays.
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(editText, R.drawable.color_cursor);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //设置一个颜色
            editText.setTextColor(codeTextColor);
            // editTextSize is already in pixels, so it is applied as PX.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,editTextSize);
            //设置验证码类型
            editText.setInputType(editInputType);
            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                editText.setBackground(editBackground);
            }else{
                editText.setBackgroundDrawable(editBackground);
            }
            //设置布局LayoutParams
            mEditParams = new LayoutParams(editWidth, editHeight);// default params
            // right margin
            if (i == codeNumber - 1) {
                mEditParams.rightMargin = 0;
            } else {
                mEditParams.rightMargin = (int) codePadding;
            }
            //文字居中
            editText.setGravity(Gravity.CENTER);
            //每个输入框只能输入一位
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            //设置焦点
            if (i == 0) {
                // At first only box 0 is enabled and highlighted, so the user cannot start typing
                // in a later box.
                editText.setCursorVisible(true);
                editText.setEnabled(true);
                editText.setBackgroundResource(R.drawable.verification_edit_background_selected);
            } else {
                editText.setEnabled(false);
                editText.setCursorVisible(false);
            }
            // The same watcher and key listener go on every box, and the 1-character filter set
            // just before means each box holds at most one character.
            editText.addTextChangedListener(this);
            editText.setOnKeyListener(this);
            addView(editText, mEditParams);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Any non-empty change advances the index; with codeNumber 6, typing into box 5 makes
        // currentIndex 6, which fires doFinishInput and returns before moveCursor, because
        // getChildAt(6) does not exist.
        if (charSequence.length() > 0){
            currentIndex++;
            if (currentIndex < 0) {
                currentIndex = 0;
            } else if(currentIndex == codeNumber){
                if(listener!=null){
                    listener.doFinishInput();
                }
                return;
            }
            moveCursor(false);
        }else if (charSequence.length() == 0 && currentIndex == codeNumber){
            currentIndex = currentIndex - 1;
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only a delete pressed on an empty box moves back; deleting a filled box's character goes
        // through onTextChanged instead.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            EditText editText = (EditText) view;
            int length = editText.getText().length();
            // Checking ACTION_DOWN keeps the matching key-up from stepping back a second time.
            if (length == 0 && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                // For example, with boxes 0 to 2 filled and box 3 empty, delete gives currentIndex
                // 2 and moveCursor(true) enables box 2 and disables box 3.
                currentIndex = currentIndex - 1;
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                moveCursor(true);
            }
        }
        // Returning false lets the EditText still handle the key itself.
        return false;
    }
    //光标移动和控制焦点
    private void moveCursor(boolean delete){
        // Callers keep currentIndex between 0 and codeNumber-1 here, through the early return in
        // onTextChanged and the clamp in onKey.
        EditText currentEditText = (EditText) getChildAt(currentIndex);
        currentEditText.setEnabled(true);
        currentEditText.setFocusable(true);
        currentEditText.setFocusableInTouchMode(true);
        currentEditText.requestFocus();
        currentEditText.setCursorVisible(true);
        currentEditText.setBackgroundResource(R.drawable.verification_edit_background_selected);
        EditText otherEditText = null;
        // Moving forward disables the previous box, and moving back disables the next one; on the
        // last box during a delete there is no next box.
        if (currentIndex != 0 && !delete) {
            otherEditText = (EditText) getChildAt(currentIndex - 1);
        } else if(currentIndex != codeNumber-1 && delete) {
            otherEditText = (EditText) getChildAt(currentIndex + 1);
        }
        if (otherEditText!=null){
            otherEditText.setEnabled(false);
        }
        // A box that holds a character keeps its selected background, and only an empty one
        // reverts to the default look.
        if (otherEditText!=null && otherEditText.getText().length() == 0){
            otherEditText.setBackgroundResource(R.drawable.verification_edit_background_default);
        }
    }

    public void setListener(ComplementInputListener listener) {
        this.listener = listener;
    }

    /**
     *输入完成后回调
     */
    public interface ComplementInputListener{
        void doFinishInput();
    }

    /**
     * 获取输入验证码的String字符串
     */
    public String getInputValueStr(){
        // Boxes are read in child order, so a partly filled row gives a shorter string, for
        // example "12" after two digits.
        StringBuffer complete = new StringBuffer();
        for (int i = 0; i < codeNumber; i++) {
            EditText editText = (EditText) getChildAt(i);
            complete.append(editText.getText().toString());
        }
        return complete.toString();
    }


    public void clearAllData(){
        for (int i = 0; i < codeNumber; i++) {
            EditText editText = (EditText) getChildAt(i);
            // Each setText("") passes through onTextChanged, and if all boxes were filled the
            // first one steps the index back, before currentIndex is reset below anyway.
            editText.setText("");
            editText.setEnabled(false);
            editText.setBackgroundResource(R.drawable.verification_edit_background_default);
        }
        currentIndex = 0;
        // After the reset, moveCursor(true) re-enables and focuses box 0 and disables box 1.
        moveCursor(true);
    }

}
