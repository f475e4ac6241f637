// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal): the RxGalleryFinal builder, for a
// multiple pick of images only. The "gallery" is the device's pictures folder
// (Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES)): openGallery() shows a dialog
// listing its image files, the user checks up to maxSize of them, and "确定" hands an
// ImageMultipleResultEvent (in the order they were checked, not cropped) to the subscriber.
// Only the members this app's helper calls, under the library's names.
package cn.finalteam.rxgalleryfinal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

public class RxGalleryFinal {

    private static final List<String> IMAGE_SUFFIXES =
            Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp", ".heic");

    private final Context context;
    private int maxSize = 1;
    private RxBusResultDisposable<ImageMultipleResultEvent> subscriber;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    /** context 需是 Activity（图库以对话框显示在它上面） */
    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    /** 选图片（此替身只选图片） */
    public RxGalleryFinal image() {
        return this;
    }

    /** 多选（此替身只做多选） */
    public RxGalleryFinal multiple() {
        return this;
    }

    /** 最多选几张 */
    public RxGalleryFinal maxSize(int maxSize) {
        this.maxSize = Math.max(1, maxSize);
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<ImageMultipleResultEvent> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    public void openGallery() {
        if (subscriber == null) {
            return;
        }
        new GalleryDialog(context, listImages(), maxSize, subscriber).show();
    }

    /** 图片文件夹中的图片，最新的在前 */
    private static List<File> listImages() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = dir == null ? null : dir.listFiles();
        List<File> images = new ArrayList<>();
        if (files == null) {
            return images;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (!file.isFile()) {
                continue;
            }
            for (String suffix : IMAGE_SUFFIXES) {
                if (name.endsWith(suffix)) {
                    images.add(file);
                    break;
                }
            }
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
        return images;
    }

    /**
     * 列出图片、可勾选的对话框
     */
    private static final class GalleryDialog {
        private final Context context;
        private final List<File> images;
        private final int maxSize;
        private final RxBusResultDisposable<ImageMultipleResultEvent> subscriber;
        private final List<File> checked = new ArrayList<>();
        private Dialog dialog;
        private TextView titleView;

        GalleryDialog(Context context, List<File> images, int maxSize,
                      RxBusResultDisposable<ImageMultipleResultEvent> subscriber) {
            this.context = context;
            this.images = images;
            this.maxSize = maxSize;
            this.subscriber = subscriber;
        }

        void show() {
            dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            dialog.setContentView(makeContentView(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
        }

        private int dp(float value) {
            return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        private View makeContentView() {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);

            titleView = new TextView(context);
            titleView.setTextSize(17);
            titleView.setTextColor(Color.BLACK);
            titleView.setPadding(dp(16), dp(12), dp(16), dp(12));
            updateTitle();
            root.addView(titleView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (images.isEmpty()) {
                TextView empty = new TextView(context);
                empty.setText("没有找到图片");
                empty.setGravity(Gravity.CENTER);
                empty.setPadding(dp(16), dp(24), dp(16), dp(24));
                root.addView(empty, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                ScrollView scrollView = new ScrollView(context);
                LinearLayout list = new LinearLayout(context);
                list.setOrientation(LinearLayout.VERTICAL);
                for (File image : images) {
                    list.addView(makeRow(image), new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                scrollView.addView(list);
                // 权重让列表在图片很多时收缩，按钮始终可见
                root.addView(scrollView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            }

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END);
            Button cancel = new Button(context);
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttons.addView(cancel);
            Button confirm = new Button(context);
            confirm.setText("确定");
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm();
                }
            });
            buttons.addView(confirm);
            root.addView(buttons, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return root;
        }

        private View makeRow(final File image) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), dp(4), dp(16), dp(4));

            int size = dp(56);
            ImageView thumbnail = new ImageView(context);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Bitmap bitmap = decodeThumbnail(image, size);
            if (bitmap != null) {
                thumbnail.setImageBitmap(bitmap);
            } else {
                thumbnail.setBackgroundColor(Color.LTGRAY);
            }
            row.addView(thumbnail, new LinearLayout.LayoutParams(size, size));

            final CheckBox checkBox = new CheckBox(context);
            checkBox.setText(image.getName());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (checked.contains(image)) {
                            return;
                        }
                        if (checked.size() >= maxSize) {
                            buttonView.setChecked(false);
                            Toast.makeText(context, "你最多只能选择" + maxSize + "张图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        checked.add(image);
                    } else {
                        checked.remove(image);
                    }
                    updateTitle();
                }
            });
            LinearLayout.LayoutParams checkLp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            checkLp.leftMargin = dp(12);
            row.addView(checkBox, checkLp);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.toggle();
                }
            });
            return row;
        }

        private void updateTitle() {
            titleView.setText("选择图片 (" + checked.size() + "/" + maxSize + ")");
        }

        /** 按缩略图大小抽样解码 */
        private static Bitmap decodeThumbnail(File file, int size) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }

        /** 未勾选时只关闭；否则按勾选顺序交付结果 */
        private void confirm() {
            dialog.dismiss();
            if (checked.isEmpty()) {
                return;
            }
            List<MediaBean> result = new ArrayList<>();
            for (File file : checked) {
                MediaBean bean = new MediaBean();
                bean.setOriginalPath(file.getAbsolutePath());
                // 没有单独的缩略图文件，缩略图路径就是原图
                bean.setThumbnailBigPath(file.getAbsolutePath());
                result.add(bean);
            }
            subscriber.onNext(new ImageMultipleResultEvent(result, false));
        }
    }
}
