package com.ixnorix.ezphoto.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ixnorix.ezphoto.R;

/**
 * Asks for a photo size in pixels. m_bResult is true only when OK closed it with both sizes.
 */
public class CustomRatioDlg extends Dialog implements View.OnClickListener {

    public boolean m_bResult = false;
    public float m_fNewWidth;
    public float m_fNewHeight;

    private EditText etWidth;
    private EditText etHeight;

    public CustomRatioDlg(Context context, int width, int height) {
        super(context);
        setTitle(R.string.custom_size);
        setContentView(R.layout.dialog_custom_ratio);
        etWidth = findViewById(R.id.etWidth);
        etHeight = findViewById(R.id.etHeight);
        etWidth.setText(String.valueOf(width));
        etHeight.setText(String.valueOf(height));
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOk) {
            float width = readSize(etWidth);
            float height = readSize(etHeight);
            if (width == 0 || height == 0)
                return;
            m_fNewWidth = width;
            m_fNewHeight = height;
            m_bResult = true;
        }
        dismiss();
    }

    // The size in the field, or 0 with an error on the field when it holds none of at least 1 px.
    private float readSize(EditText field) {
        try {
            float size = Float.parseFloat(field.getText().toString());
            if (size >= 1)
                return size;
        } catch (NumberFormatException e) {
        }
        field.setError(getContext().getString(R.string.enter_size));
        return 0;
    }
}
