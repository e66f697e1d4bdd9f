/*
 * Collects one quota line (name, unit, quantity and an optional amount) and returns it to the
 * calling screen as result extras with RESULT_OK. When launched with a "name" extra, the form is
 * prefilled from the four extras, so the same screen serves editing. Quantity and amount are held
 * to two decimal places while typing. The back icon asks for confirmation before discarding input.
 */
package com.fenlenor.tjej.project.change_negotiation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.hjq.toast.ToastUtils;
import com.fenlenor.tjej.R;
import com.fenlenor.tjej.base.BaseActivity;
import com.fenlenor.tjej.base.BaseInterface;
import com.fenlenor.tjej.utils.DialogUtil;
import com.fenlenor.tjej.utils.Util;

public class NewChangeAddQuotaActivity extends BaseActivity implements BaseInterface {

    private ImageView mFinish;
    private EditText mEditName, mEditUnit, mEditQuantity, mEditAmount;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_change_add_quota);
        initView();
        initData();
        initViewOperate();
    }

    @Override
    public void initView() {
        mFinish = findViewById(R.id.activity_new_change_add_quota_finish);
        mEditName = findViewById(R.id.activity_new_change_add_quota_name);
        mEditUnit = findViewById(R.id.activity_new_change_add_quota_unit);
        mEditQuantity = findViewById(R.id.activity_new_change_add_quota_quantity);
        mEditAmount = findViewById(R.id.activity_new_change_add_quota_amount);
        mButton = findViewById(R.id.activity_new_change_add_quota_button);

        twoDecimalPlaces(mEditQuantity);
        twoDecimalPlaces(mEditAmount);
    }

    /**
     * When more than two digits follow the first ".", the text is cut to two decimals, a toast is
     * shown and the caret moves to the end. Example: "12.345" has 6 - 1 - 2 = 3 digits after the
     * dot, so it becomes "12.34". The setText call fires the watcher again, but "12.34" has only 2
     * such digits, so nothing more happens.
     */
    private void twoDecimalPlaces(EditText mEditText) {
        //设置只能输入小数点后两位
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        //输入多于两位后自动截取两位小数点后的数字
                        ToastUtils.show("输入请控制小数点后2位");
                        mEditText.setText(s);
                        mEditText.setSelection(s.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initData() {
        String name = getIntent().getStringExtra("name");
        String unit = getIntent().getStringExtra("unit");
        String quantity = getIntent().getStringExtra("quantity");
        String amount = getIntent().getStringExtra("amount");

        // Prefilling depends only on name being present. The other three fields are set from their
        // extras as they are.
        if (name != null) {
            mEditName.setText(name);
            mEditUnit.setText(unit);
            mEditQuantity.setText(quantity);
            mEditAmount.setText(amount);
        }
    }

    @Override
    public void initViewOperate() {
        // Fields are checked in order (name, unit, quantity), and the first empty one shows its
        // prompt and stops the save. Amount is optional.
        mButton.setOnClickListener(v -> {
            String name = mEditName.getText().toString().trim();
            if (name.equals("")) {
                ToastUtils.show("请输入定额名称");
                return;
            }

            String unit = mEditUnit.getText().toString().trim();
            if (unit.equals("")) {
                ToastUtils.show("请输入单位");
                return;
            }

            String quantity = mEditQuantity.getText().toString().trim();
            if (quantity.equals("")) {
                ToastUtils.show("请输入工程量");
                return;
            }
            quantity = Util.keepDecimal(quantity);

            String amount = mEditAmount.getText().toString().trim();
            // An empty amount bypasses Util.keepDecimal and is returned as an empty string.
            if (!amount.equals("")) {
                amount = Util.keepDecimal(amount);
            }

            ToastUtils.show("操作成功");
            Intent result = new Intent();
            // The caller reads back these four keys, the same ones initData reads when prefilling.
            result.putExtra("name", name);
            result.putExtra("unit", unit);
            result.putExtra("quantity", quantity);
            result.putExtra("amount", amount);
            setResult(RESULT_OK, result);
            finish();
        });
        // The back icon leaves only after the user confirms. Finishing this way sets no result.
        mFinish.setOnClickListener(v -> {
            new DialogUtil(act).builder().setGone().setTitle("返回后将不会保存当前操作，是否继续？").setCancelable(false)
                    .setNegativeButton("确定", R.color.blue_3171F2, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).setPositiveButton("取消", R.color.blue_3171F2, false, null).show();


        });
    }


}
