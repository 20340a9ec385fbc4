/*
 * Binds Topic entries to grid cells. Each cell shows the author name, title, comment and favorite
 * counts, time, quality and authentication badges, the author avatar and up to three topic images.
 * Images are loaded through one FinalBitmap per adapter, with each stored path appended to a fixed
 * image host prefix. The adapter stores the caller's list by reference in both the constructor and
 * setList, so callers change what is shown by changing that list or calling setList, and then
 * calling notifyDataSetChanged.
 */
package com.velsalix.icloudzume.application.community.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsalix.icloudzume.R;
import com.velsalix.icloudzume.application.community.entity.Topic;
import com.velsalix.icloudzume.framework.utility.DensityUtil;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class CommunityAdapter extends BaseAdapter {
    private LayoutInflater mlayoutInflater;
    /**
     * Read directly by getCount and getView, so it must not be null once the adapter is attached
     * to a view.
     */
    List<Topic> list;//要显示的数据
    /**
     * Image loader created once in the constructor and shared by every cell; clearFinalBitmap
     * clears both caches it exposes.
     */
    private FinalBitmap fb;
    private Context context;

    /**
     * Holds the cell's child views in the convertView tag, so recycled cells skip the findViewById
     * lookups.
     */
    public class ViewHolder {
        ImageView iv_user_icon_bg;//用户图片背景
        TextView tv_topic_name;// 话题标题
        TextView tv_userName;//用户名
        TextView tv_show_time;//发表时间
        TextView tv_comment_num;//评论数量
        TextView tv_collection_num;//收藏数量
        ImageView iv_recommend;//是否推荐
        ImageView iv_authentication;//是否认证
        CircleImageView iv_user_icon;//用户图片
        LinearLayout layout_show_imgs;//显示话题图片
        ImageView iv_topic_one;//话题图片1
        ImageView iv_topic_two;//话题图片2
        ImageView iv_topic_three;//话题图片3
        Button btn_collection;//收藏按钮
    }

    public CommunityAdapter(Context context, List<Topic> list) {
        this.context = context;
        mlayoutInflater = LayoutInflater.from(context);
        this.list = list;
        fb = FinalBitmap.create(context);
    }

    /**
     * 设置列表
     * @param list
     */
    public void setList(List<Topic> list) {
        // Replaces only the reference; notifyDataSetChanged must follow for the grid to redraw.
        this.list = list;
    }

    /**
     * 清除缓存图片
     */
    public void clearFinalBitmap() {
        if (fb != null) {
            fb.clearCache();
            fb.clearMemoryCache();
        }
    }

    /**
     * 获取数据长度
     */
    public int getCount() {
        return list.size();
    }

    /**
     * 获取数据
     */
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * 获取id
     */
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than topic identity.
        return position;
    }

    /**
     * 设置item样式
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder view;
        Topic topic = list.get(position);
        // A null convertView means a new cell: inflate it, look up each child once and store the
        // holder as its tag. Otherwise the holder is taken from a recycled cell, and its fields
        // are rebound below.
        if (convertView == null) {
            convertView = mlayoutInflater.inflate(R.layout.layout_topic_item, null);
            view = new ViewHolder();
            view.iv_user_icon_bg = (ImageView) convertView.findViewById(R.id.iv_user_icon_bg);
            view.tv_topic_name = (TextView) convertView.findViewById(R.id.tv_topic_name);
            view.tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);
            view.tv_show_time = (TextView) convertView.findViewById(R.id.tv_show_time);
            view.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
            view.tv_collection_num = (TextView) convertView.findViewById(R.id.tv_collection_num);
            view.iv_recommend = (ImageView) convertView.findViewById(R.id.iv_recommend);
            view.iv_authentication = (ImageView) convertView.findViewById(R.id.iv_authentication);
            view.iv_user_icon = (CircleImageView) convertView.findViewById(R.id.iv_user_icon);
            view.layout_show_imgs = (LinearLayout) convertView.findViewById(R.id.layout_show_imgs);
            view.iv_topic_one = (ImageView) convertView.findViewById(R.id.iv_topic_one);
            view.iv_topic_two = (ImageView) convertView.findViewById(R.id.iv_topic_two);
            view.iv_topic_three = (ImageView) convertView.findViewById(R.id.iv_topic_three);
            // Applied only when a cell is inflated, so each cell's image strip height is set once.
            DensityUtil.setRelativeLayoutHeight(context, view.layout_show_imgs, 3.5f);
            view.btn_collection = (Button) convertView.findViewById(R.id.btn_collection);
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }

        view.tv_userName.setText(topic.nickname);//设置用户名
        view.tv_topic_name.setText(topic.title);//设置话题名称
        view.tv_comment_num.setText(StringUtil.parseObject2String(topic.getComment_count()));//设置评论数量
        view.tv_collection_num.setText(StringUtil.parseObject2String(topic.getFavorite_count()));//设置收藏数量
        view.tv_show_time.setText(StringUtil.parseObject2String(topic.topic_time));//设置时间
        // The favorite button is reset to its normal background on every bind and does not reflect
        // any per-topic state.
        view.btn_collection.setBackgroundResource(R.drawable.ic_collection_normal);
        view.iv_recommend.setVisibility(topic.is_quality ? View.VISIBLE : View.INVISIBLE); //设置精品
        // The avatar backdrop and the authentication badge both follow is_authentication.
        view.iv_user_icon_bg.setVisibility(topic.is_authentication ? View.VISIBLE : View.INVISIBLE); //设置用户头像背景
        view.iv_authentication.setVisibility(topic.is_authentication ? View.VISIBLE : View.INVISIBLE); //设置认证图片
        fb.display(view.iv_user_icon, "http://images.cloud-app.example/"+topic.photo);//设置用户头像
        String topic_image_path = topic.topic_image_path;
        // A length of 2 covers an empty JSON array "[]", which hides the image strip just as a
        // missing path does.
        if(StringUtil.isEmptyString(topic_image_path) || topic_image_path.length() == 2){//判断是否有图片
            view.layout_show_imgs.setVisibility(View.INVISIBLE);
        }else {
            view.layout_show_imgs.setVisibility(View.VISIBLE);
        }
        // Parses a bracketed list of paths by hand: strip the brackets, drop quotes and
        // backslashes, then split on commas. Example: ["a.jpg","b.jpg"] becomes a.jpg,b.jpg and
        // then two entries, so the first two views show and the third stays hidden.
        if (!StringUtil.isEmptyString(topic_image_path) && topic_image_path.startsWith("[") && topic_image_path.endsWith("]")) {
            topic_image_path = topic_image_path.substring(1, topic_image_path.length() - 1).replaceAll("\"", "").replace("\\", "");
            String[] stringArr = topic_image_path.split(",");
            // All three views are hidden first because cells are recycled, and a previous topic
            // with more images would otherwise leave its extra views visible.
            view.iv_topic_one.setVisibility(View.INVISIBLE);
            view.iv_topic_two.setVisibility(View.INVISIBLE);
            view.iv_topic_three.setVisibility(View.INVISIBLE);
            if (stringArr.length > 0) {
                fb.display(view.iv_topic_one, "http://images.cloud-app.example/"+stringArr[0]);
                view.iv_topic_one.setVisibility(View.VISIBLE);
            }

            if (stringArr.length > 1) {
                fb.display(view.iv_topic_two, "http://images.cloud-app.example/"+stringArr[1]);
                view.iv_topic_two.setVisibility(View.VISIBLE);
            }
            if (stringArr.length > 2) {
                fb.display(view.iv_topic_three, "http://images.cloud-app.example/"+stringArr[2]);
                view.iv_topic_three.setVisibility(View.VISIBLE);
            }
        }
        convertView.setBackgroundResource(R.drawable.list_item_selector);
        return convertView;
    }

    /**
     * 获取图片
     */
    public Bitmap getSelectedBitmap(String img_path) {
        return null;
    }
}
