// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal): a dialog of the Pictures folder's images; "确定" delivers those checked.
package cn.finalteam.rxgalleryfinal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

public class RxGalleryFinal {
    private final Context context;
    private int max = 1;
    private RxBusResultDisposable<ImageMultipleResultEvent> subscriber;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    /**
     * Returns this with no effect here, while the library's image() sets the media type to images;
     * this dialog always lists image files only.
     */
    public RxGalleryFinal image() {
        return this;
    }

    /**
     * Also a no-op here: the dialog always allows checking several boxes, up to max.
     */
    public RxGalleryFinal multiple() {
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        max = Math.max(1, maxSize);
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<ImageMultipleResultEvent> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    /**
     * Shows a Dialog of image files found directly in the public Pictures folder, newest first,
     * instead of the library's gallery screen.
     */
    public void openGallery() {
        Context c = context;
        Dialog dialog = new Dialog(c, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        LinearLayout root = new LinearLayout(c), list = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(c);
        title.setTextSize(17);
        title.setPadding(40, 30, 40, 30);
        title.setText("选择图片 (0/" + max + ")");
        root.addView(title);
        List<MediaBean> checked = new ArrayList<>();
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        int size = 150;
        for (File file : files) {
            String path = file.getAbsolutePath();
            if (!file.isFile() || !path.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|webp|bmp|heic)")) {
                continue;
            }
            MediaBean bean = new MediaBean();
            bean.setOriginalPath(path);
            bean.setThumbnailBigPath(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            Drawable thumbnail = bitmap == null ? new ColorDrawable(Color.LTGRAY)
                    : new BitmapDrawable(c.getResources(), ThumbnailUtils.extractThumbnail(bitmap, size, size));
            thumbnail.setBounds(0, 0, size, size);
            CheckBox box = new CheckBox(c);
            box.setText(file.getName());
            box.setCompoundDrawables(null, null, thumbnail, null);
            box.setOnCheckedChangeListener((button, isChecked) -> {
                if (!isChecked) {
                    checked.remove(bean);
                } else if (checked.size() >= max) {
                    button.setChecked(false);
                    Toast.makeText(c, "你最多只能选择" + max + "张图片", Toast.LENGTH_SHORT).show();
                } else if (!checked.contains(bean)) {
                    checked.add(bean);
                }
                title.setText("选择图片 (" + checked.size() + "/" + max + ")");
            });
            list.addView(box);
        }
        if (list.getChildCount() == 0) {
            title.append("\n没有找到图片");
        }
        ScrollView scroll = new ScrollView(c);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, -2, 1));
        Button confirm = new Button(c);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (!checked.isEmpty() && subscriber != null) {
                subscriber.onNext(new ImageMultipleResultEvent(checked));
            }
        });
        root.addView(confirm);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.getWindow().setLayout(-1, -2);
        dialog.show();
    }
}
