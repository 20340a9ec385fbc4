/*
 * Shows the certified designer screen: a title, a notice whose leading web address is colored
 * blue, and a 400 by 400 QR code made with the ZXing QRCodeWriter from a fixed link. The QR matrix
 * is turned into an ARGB pixel array and shown in an ImageView.
 */
package com.velsalix.icloudzume.application.individualcenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.framework.activity.BaseActivity;
import com.velsalix.icloudzume.framework.exception.ZumeException;

import java.util.Hashtable;

public class CertifiedDesigner extends BaseActivity {

    // 认证设计师
    @Override
    public void doCreate(Bundle savedInstanceState) throws ZumeException {
        setContentView(R.layout.certified_designer);
        // 初始化内容
        init_content();
    }

    private void init_content() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.certified_designer));
        SpannableStringBuilder style = new SpannableStringBuilder("www.hub.example 示例官方网址申请认证");
        // 设置部分文字的前景色
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ((TextView) findViewById(R.id.tv_certified_toast)).setText(style);
        createImage();
    }

    private void createImage() { //二维码生成方法
        int QR_WIDTH = 400;
        int QR_HEIGHT = 400;
        try{
            ImageView iv_show_ipadcode = (ImageView) findViewById(R.id.iv_show_ipadcode);
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // Encodes the link's characters as UTF-8.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode("https://itunes.apple.com/cn/app/example-app/id000000000?mt=8&uo=4", BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // One int per pixel, filled row by row at index y*width+x; for example x=3, y=2 lands
            // at 2*400+3 = 803.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                   for (int x = 0; x < QR_WIDTH; x++) {
                          if (bitMatrix.get(x, y)) {
                                 // Set modules become opaque black; all others get the second
                                 // constant.
                                 pixels[y * QR_WIDTH + x] = 0xff000000;
                          } else {
                                 pixels[y * QR_WIDTH + x] = 0x00FBFAFA;
                          }
                   }
            }
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // The stride equals the width because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            iv_show_ipadcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
               e.printStackTrace();
        }
       }

    @Override
    public void doClick(View v) throws ZumeException {

    }


}
