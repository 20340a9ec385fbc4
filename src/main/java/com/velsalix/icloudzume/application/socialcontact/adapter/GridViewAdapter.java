/*
 * Feeds a list of DesignScheme posts to a list view, inflating list_item rows and reusing them
 * through a ViewHolder kept in each row's tag. getView binds author, counts, time, favorite icon
 * and images loaded through one shared FinalBitmap, and builds a comment block. The block shows at
 * most two comments, or all of them when the scheme's is_packup flag is set. OnClick flips that
 * flag in the list and rebuilds the block, so a recycled row shows the same state when getView
 * reads the flag again. clearBitmap releases the loader once rows are no longer bound.
 */
package com.velsalix.icloudzume.application.socialcontact.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.velsalix.icloudzume.application.community.TopicDetails;
import com.velsalix.icloudzume.application.main.entity.DesignScheme;
import com.velsalix.icloudzume.application.socialcontact.entity.Comment;
import com.velsalix.icloudzume.framework.utility.DensityUtil;
import com.velsalix.icloudzume.framework.utility.StringUtil;
import com.velsalix.icloudzume.framework.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GridViewAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater mlayoutInflater;
	private List<DesignScheme> list;
	private FinalBitmap fb;

	// 社交话题广告id
	private String adverId = "c38a0fb1fc3344ec9a110b82994543ca";

	public GridViewAdapter(Context context, List<DesignScheme> list) {
		super();
		this.context = context;
		this.mlayoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.fb = FinalBitmap.create(context);
	}

	/**
	 * Only swaps the list; BaseAdapter's notifyDataSetChanged is still needed to redraw.
	 */
	public void setDesignSchemeList(List<DesignScheme> list)
	{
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
		return position - 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DesignScheme design = list.get(position);
		final List<Comment> commentsList = design.getCommentsList();
		final ViewHolder holder;
		// Child views are looked up once per inflated row and cached in the tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			convertView = mlayoutInflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();

			holder.iv_advert = (ImageView) convertView
					.findViewById(R.id.iv_advert);

			holder.iv_user_icon_bg = (ImageView) convertView
					.findViewById(R.id.iv_user_icon_bg);

			holder.tv_userName = (TextView) convertView
					.findViewById(R.id.tv_userName);

			holder.tv_design_intro = (TextView) convertView
					.findViewById(R.id.tv_design_intro);

			holder.tv_show_time = (TextView) convertView
					.findViewById(R.id.tv_show_time);

			holder.tv_case_name = (TextView) convertView
					.findViewById(R.id.tv_case_name);

			holder.tv_comment_num = (TextView) convertView
					.findViewById(R.id.tv_comment_num);

			holder.tv_collection_num = (TextView) convertView
					.findViewById(R.id.tv_collection_num);

			holder.img = (ImageView) convertView.findViewById(R.id.img);

			holder.iv_recommend = (ImageView) convertView
					.findViewById(R.id.iv_recommend);

			holder.iv_authentication = (ImageView) convertView
					.findViewById(R.id.iv_authentication);

			holder.iv_user_icon = (CircleImageView) convertView
					.findViewById(R.id.iv_user_icon);

			DensityUtil.setRelativeLayoutParams(context, holder.img, 1.3333);

			holder.btn_collection = (Button) convertView
					.findViewById(R.id.btn_collection);

			holder.layout_comments = (LinearLayout) convertView
					.findViewById(R.id.layout_comments);
			holder.btn_all_comments = (Button) convertView
					.findViewById(R.id.btn_all_comments);

			DensityUtil.setLinearLayoutParamsByWidth(context, holder.iv_advert, 3.4);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only position 0 leaves the advert image as inflated.
		if (position != 0) {
			holder.iv_advert.setVisibility(View.GONE);
		}
		holder.tv_userName.setText(StringUtil.parseObject2String(design
				.getNickname()));
		holder.tv_case_name.setText(StringUtil.parseObject2String(design.getName()));
		holder.tv_comment_num.setText(StringUtil.parseObject2String(design.getComment_count()));
		holder.tv_collection_num.setText(StringUtil.parseObject2String(design.getFavorite_count()));
		// An empty intro hides the text view so it takes no space.
		if (StringUtil.isEmptyString(design.getIntro())) {
			holder.tv_design_intro.setVisibility(View.GONE);
		} else {
			holder.tv_design_intro.setVisibility(View.VISIBLE);
			holder.tv_design_intro.setText(design.getIntro());
		}
		holder.tv_design_intro.setText(StringUtil.parseObject2String(design.getIntro()));

		holder.tv_show_time.setText(StringUtil.parseObject2TimeStr(design
				.getUpdate_time()));

		// is_my_favorite 0 shows the normal icon; any other value shows the collected one.
		holder.btn_collection.setBackgroundResource(design.getIs_my_favorite() == 0 ? R.drawable.ic_collection_normal
				: R.drawable.ic_homepage_collected);

		fb.display(holder.img,
				"http://images.vendor.example/" + design.web_picture);

		// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift.
		holder.iv_recommend.setVisibility(design.is_ontop ? View.VISIBLE
				: View.INVISIBLE);

		holder.iv_user_icon_bg
				.setVisibility(design.is_authentication ? View.VISIBLE
						: View.INVISIBLE);

		holder.iv_authentication
				.setVisibility(design.is_authentication ? View.VISIBLE
						: View.INVISIBLE);

		fb.display(holder.iv_user_icon,
				"http://images.vendor.example/" + design.photo);

		// Expanded (is_packup) shows every comment; collapsed shows min(size, 2). For example, 5
		// comments collapsed give 2 rows and a "read all" label, and tapping it shows all 5.
		if (commentsList != null && commentsList.size() > 0) {
			holder.layout_comments.setVisibility(View.VISIBLE);
			if (design.is_packup) {
				holder.btn_all_comments.setText(context
						.getString(R.string.packup_all_comments));
				addComments(holder.layout_comments, commentsList.size(),
						commentsList);
			} else {
				holder.btn_all_comments.setText(context
						.getString(R.string.red_all_comments));

				addComments(holder.layout_comments,
						commentsList.size() > 2 ? 2 : commentsList.size(),
						commentsList);
			}
			// The toggle appears only with more than two comments; each bind attaches a new
			// listener holding this row's current position.
			if (commentsList.size() > 2) {
				holder.btn_all_comments.setVisibility(View.VISIBLE);
				holder.btn_all_comments.setOnClickListener(new OnClick(
						holder.layout_comments, position, commentsList));
			} else {
				holder.btn_all_comments.setVisibility(View.GONE);
			}
		} else {
			holder.btn_all_comments.setVisibility(View.GONE);
			holder.layout_comments.setVisibility(View.GONE);
		}
		convertView.setBackgroundResource(R.drawable.list_item_selector);
		return convertView;
	}

	public class ViewHolder
	{
		LinearLayout layout_comments;
		Button btn_all_comments;
		TextView tv_case_name, tv_userName, tv_comment_num,
				tv_collection_num, tv_show_time,tv_design_intro;
		ImageView iv_recommend, iv_authentication, iv_user_icon_bg, iv_advert;
		Button btn_collection;
		ImageView img;
		CircleImageView iv_user_icon;
	}

	/**
	 * Uses the button's current label as the state: the "packup" text means the list is expanded,
	 * so a tap collapses it, and any other text expands it. It also writes is_packup back to the
	 * DesignScheme so later binds match.
	 */
	class OnClick implements View.OnClickListener
	{
		private LinearLayout layout_comments;
		private int position;
		private List<Comment> commentsList;

		public OnClick(LinearLayout layout_comments, int position,
				List<Comment> commentsList) {
			super();
			this.layout_comments = layout_comments;
			this.position = position;
			this.commentsList = commentsList;
		}

		@Override
		public void onClick(View v)
		{
			if (((Button) v).getText().equals(
					context.getString(R.string.packup_all_comments))) {
				list.get(position).setIs_packup(false);
				// Collapsing always asks for 2 rows; the button exists only when there are more
				// than two comments.
				addComments(layout_comments, 2, commentsList);
				((Button) v).setText(context
						.getString(R.string.red_all_comments));
			} else {
				list.get(position).setIs_packup(true);
				addComments(layout_comments, commentsList.size(), commentsList);
				((Button) v).setText(context
						.getString(R.string.packup_all_comments));
			}
		}
	}

	/**
	 * Clears the container, then inflates one community_comment_item row for each of the first
	 * length comments; length must not exceed the list size.
	 */
	private void addComments(LinearLayout layout_comments, int length,
			List<Comment> commentsList)
	{
		layout_comments.removeAllViews();
		CircleImageView ci_comment_pic;
		TextView tv_comment_name, tv_comment_content;
		for (int i = 0; i < length; i++) {
			LinearLayout rowView = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.community_comment_item, null);
			ci_comment_pic = (CircleImageView) rowView
					.findViewById(R.id.ci_comment_pic);
			tv_comment_name = (TextView) rowView
					.findViewById(R.id.tv_comment_name);
			tv_comment_content = (TextView) rowView
					.findViewById(R.id.tv_comment_content);
			fb.display(ci_comment_pic, "http://images.vendor.example/"
					+ commentsList.get(i).getPhoto());
			tv_comment_name.setText(StringUtil.parseObject2String(commentsList
					.get(i).getNickname())
					+ ":");
			tv_comment_content
					.setText(StringUtil.parseObject2String(commentsList.get(i)
							.getContent()));

			layout_comments.addView(rowView);
		}
	}

	/**
	 * Opens TopicDetails on the fixed advert topic.
	 */
	public void onClick_Advert (){
			Intent intent = new Intent(context,TopicDetails.class);
			intent.putExtra("topic_id", adverId);
			context.startActivity(intent);
	}
	
	/**
	 * Reads only FinalBitmap's cache under the same URL form used by display, so it finds a bitmap
	 * only if that image was loaded before; null once clearBitmap has run.
	 */
	public Bitmap getSelectedBitmap(String img_path)
	{
		return (fb != null)?fb.getBitmapFromCache("http://images.vendor.example/" + img_path):null;
	}

	/**
	 * Clears both caches and drops the loader; call it only when the adapter will no longer bind
	 * rows.
	 */
	public void clearBitmap()
	{
		if (fb != null) {
			fb.clearCache();
			fb.clearMemoryCache();
			fb = null;
		}
	}
	
}
