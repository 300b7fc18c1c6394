/*
 * Shows every image from all album buckets in one grid, and tapping a cell picks or unpicks that
 * image. toggle() keeps selection state in step in two places: the selected flag on each
 * ImageItem, which the adapter reads to draw the check box, and selectedList, which keeps the
 * order of picks and is what onFinish() posts. updateCount() must run after each change so the
 * finish button shows the current count against the limit.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.event.SelectEvent;
import com.solsario.ui.adapter.album.AlbumHelper;
import com.solsario.ui.adapter.album.ImageBucket;
import com.solsario.ui.adapter.album.ImageItem;
import com.solsario.ui.helper.PhotoHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 从本机相册选图。所有目录的图片排成一个网格，点一下选中/取消。
 * 带 "is_image_contact_avatar"=true 时只能选一张（头像、机构标志），否则最多 MAX_COUNT 张（发表动态）。
 * 点完成后把所选图片放进 SelectEvent 发出去，然后关闭。
 */
public class PickPhotoActivity extends Activity {
    /** 一条动态最多六张图 */
    public static final int MAX_COUNT = 6;

    private GridView gridView;
    private Button finishButton;
    /**
     * Images from all buckets in one list. The adapter holds this same list, so it is filled
     * before the adapter is built and is never replaced.
     */
    private final List<ImageItem> dataList = new ArrayList<ImageItem>();
    /**
     * Picked items in tap order. Each entry also has its selected flag set, and in single-choice
     * mode the list holds at most one entry.
     */
    private final List<ImageItem> selectedList = new ArrayList<ImageItem>();
    /**
     * Read from the "is_image_contact_avatar" extra. It sets the limit shown by updateCount() and
     * decides whether a new pick replaces the old one.
     */
    private boolean singleChoice = false;
    private ImageGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_pick_photo);
        singleChoice = getIntent().getBooleanExtra("is_image_contact_avatar", false);
        gridView = (GridView) findViewById(R.id.list);
        finishButton = (Button) findViewById(R.id.finish);
        TextView titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText(singleChoice ? "选择一张图片" : "选择图片");

        List<ImageBucket> buckets = AlbumHelper.getHelper(this).getImagesBucketList(true);
        for (ImageBucket bucket : buckets) {
            dataList.addAll(bucket.imageList);
        }
        // An empty album still gets an empty grid; the toast only explains why nothing is shown.
        if (dataList.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.not_found_album), Toast.LENGTH_LONG).show();
        }
        adapter = new ImageGridAdapter(this, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes dataList directly, which matches the grid because the
                // adapter shows the same list.
                toggle(dataList.get(position));
            }
        });
        updateCount();
    }

    /**
     * Tapping a picked item removes it. Tapping an unpicked one adds it, after first clearing the
     * old pick in single-choice mode, or is refused once MAX_COUNT are picked. Example: with six
     * picked in multi mode, a seventh tap shows the limit toast and returns before the grid or the
     * count is touched.
     */
    private void toggle(ImageItem item) {
        if (item.isSelected()) {
            item.setSelected(false);
            selectedList.remove(item);
        } else {
            if (singleChoice) {
                // Clear the flags as well as the list, or the old cell would still draw a tick.
                for (ImageItem selected : selectedList) {
                    selected.setSelected(false);
                }
                selectedList.clear();
            } else if (selectedList.size() >= MAX_COUNT) {
                Toast.makeText(this, "最多选择" + MAX_COUNT + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            item.setSelected(true);
            selectedList.add(item);
        }
        // Redraw so that recycled cells pick up the changed flags.
        adapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        // Example: two picks in multi mode show 完成(2/6); in single-choice mode the limit shown is
        // 1.
        int max = singleChoice ? 1 : MAX_COUNT;
        finishButton.setText("完成(" + selectedList.size() + "/" + max + ")");
    }

    /** 完成：发出所选图片 */
    public void onFinish(View view) {
        if (selectedList.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.need_choose_images), Toast.LENGTH_SHORT).show();
            return;
        }
        // The images travel only in the event, as a copy separate from selectedList; the activity
        // result carries no data, just RESULT_OK.
        List<ImageItem> result = new ArrayList<ImageItem>(selectedList);
        EventBus.getDefault().post(new SelectEvent(result));
        setResult(RESULT_OK);
        finish();
    }

    /** 取消：什么也不选就关闭 */
    public void onCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Draws each grid cell from the shared list and reuses cell views through a ViewHolder stored
     * as the view tag.
     */
    private static class ImageGridAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<ImageItem> list;

        ImageGridAdapter(Context context, List<ImageItem> list) {
            this.mContext = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.tt_item_image_grid, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.selected = (CheckBox) convertView.findViewById(R.id.isselected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageItem item = list.get(position);
            // Falls back to the default portrait when no thumbnail is returned, so a recycled cell
            // never keeps another image.
            Bitmap bitmap = PhotoHelper.thumbnail(item);
            if (bitmap != null) {
                holder.image.setImageBitmap(bitmap);
            } else {
                holder.image.setImageResource(R.drawable.tt_default_user_portrait_corner);
            }
            // Set on every bind because cells are recycled. The check box only shows the state;
            // taps are handled by the grid's item listener.
            holder.selected.setChecked(item.isSelected());
            return convertView;
        }

        static class ViewHolder {
            ImageView image;
            CheckBox selected;
        }
    }
}
