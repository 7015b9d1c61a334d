package com.soltazo.onemap.viewPage.about;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.soltazo.onemap.R;
import com.soltazo.onemap.base.BaseFragment;
import com.soltazo.onemap.bean.config.ConfigBean;
import com.soltazo.onemap.util.GeDataCenterUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mitatro.onemap.commonkit.util.StringUtil;
import com.mitatro.onemap.commonkit.util.SystemUtil;

import java.util.Hashtable;

public class AboutFragment extends BaseFragment {

    @BindView(R.id.about_version)
    TextView mVersion;

    @BindView(R.id.about_logo)
    ImageView mLogo;

    @BindView(R.id.iv_qr)
    ImageView mQr;

    @BindView(R.id.tv_copyright_label)
    TextView  tvCopyrightLabel;

    @BindView(R.id.tv_copyright)
    TextView  tvCopyright;

    @BindView(R.id.tv_tel_label)
    TextView  tvTelLabel;

    @BindView(R.id.tv_tel)
    TextView  tvTel;

    @BindView(R.id.tv_unit)
    TextView  tvUnit;


    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.about_frag, container, false);
        // Binding has to come before any of the following statements, because mVersion and the
        // other view fields stay null until it runs.
        ButterKnife.bind(this, view);
        // The version label is filled with two values, the version name and then the version code.
        mVersion.setText(getString(R.string.label_version_build,
                                   SystemUtil.getVersionName(getContext()),
                                   SystemUtil.getVersionCode(getContext())));

        // A null config makes setInitText return at once, so every text keeps what the layout
        // gives it.
        ConfigBean result = GeDataCenterUtil.getConfig(getContext());
        setInitText(result);

        // These sizes are used for the encoder, the pixel buffer and the bitmap alike, so they
        // have to change together.
        final int WIDTH = 300;
        final int HEIGHT = 300;
        String qrContent = GeDataCenterUtil.getServiceUrl(getContext(), "qrContent");
        if (StringUtil.isEmpty(qrContent) || !qrContent.startsWith("http")) {
            mQr.setImageResource(R.drawable.app_qrcode);
        } else {
            try {
                // The UTF-8 hint lets non-ASCII characters in the content be encoded correctly.
                Hashtable<EncodeHintType, String> hints = new Hashtable<>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

                QRCodeWriter      writer = new QRCodeWriter();
                BitMatrix         bitMatrix;
                bitMatrix = writer.encode(qrContent, BarcodeFormat.QR_CODE, WIDTH, HEIGHT, hints);

                // The buffer is row-major: pixel (x, y) is stored at y * WIDTH + x, so (5, 2) is
                // at index 605.
                int[] pixels = new int[WIDTH * HEIGHT];
                for (int y = 0; y < HEIGHT; y++) {
                    for (int x = 0; x < WIDTH; x++) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * WIDTH + x] = Color.BLACK;
                        } else {
                            pixels[y * WIDTH + x] = Color.WHITE;
                        }
                    }
                }
                // setPixels with a stride of WIDTH copies the whole buffer row by row into the new
                // bitmap.
                Bitmap qrBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                qrBitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
                mQr.setImageBitmap(qrBitmap);
            } catch (WriterException e) {
                // On an encoding failure no image is set, so the view keeps whatever the layout
                // gave it.
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * Clicks on the app name are received but ignored; only the phone number acts.
     */
    @OnClick({R.id.tv_tel, R.id.about_app_name})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_app_name:
                break;
            case R.id.tv_tel:
                TextView tel = (TextView) v;
                // The number is read from the view's current text, which setInitText filled from
                // the config. ACTION_DIAL only opens the dialer with that number and places no
                // call.
                Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel.getText()));
                startActivity(dial);
                break;
        }
    }

    public void setInitText(ConfigBean data) {
        if (data == null) {
            return;
        }
        ConfigBean.ConfigItem copyRight = data.getCopyRight();
        if (copyRight != null) {
            tvCopyrightLabel.setText(copyRight.getLabel());
            tvCopyright.setText(copyRight.getConfig());
        }
        ConfigBean.ConfigItem tel = data.getTel();
        if (tel != null) {
            // Visibility is set explicitly because an earlier call may have hidden these views.
            tvTelLabel.setVisibility(View.VISIBLE);
            tvTel.setVisibility(View.VISIBLE);
            tvTelLabel.setText(tel.getLabel());
            tvTel.setText(tel.getConfig());
        } else {
            tvTelLabel.setVisibility(View.GONE);
            tvTel.setVisibility(View.GONE);
        }
        // Only the unit's config value is shown; its label is not used.
        ConfigBean.ConfigItem unit = data.getUnit();
        if (unit != null) {
            tvUnit.setText(unit.getConfig());
        }
    }
}
