/*
 * Binds NewsInfo items to two row layouts. The first item becomes a row from item_img_news with
 * its title and picture. Every later item becomes a row from item_news with author, time, title
 * and picture. Pictures load through the Volley ImageLoader held by CApplication, which is passed
 * to each NetworkImageView with the item's image URL. Both row kinds keep their views in a holder
 * stored as the row's tag.
 */
package com.tordano.netticket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.tordano.netticket.R;
import com.tordano.netticket.application.CApplication;
import com.tordano.netticket.bean.NewsInfo;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

	Context context;
	List<NewsInfo> news;
	LayoutInflater inflater;
	/**
	 * Read when the adapter is built, and getView fetches it again if it was null then.
	 */
	ImageLoader imageLoader = CApplication.getInstance().getImageLoader();

	public NewsAdapter(Context context, List<NewsInfo> news) {
		this.context = context;
		this.news = news;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is type 1 and every other position is type 0. Because getViewTypeCount
		// returns 2, the list hands back only a recycled view of the same type, so the getTag
		// casts below match the holder class.
		return position > 0 ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (imageLoader == null) {
			imageLoader = CApplication.getInstance().getImageLoader();
		}
		// The type picks both the layout to inflate and the holder class. For example, position 0
		// inflates item_img_news with an ImageNewsHolder, and position 5 inflates item_news with a
		// NewsHolder.
		if (getItemViewType(position) == 0) {
			NewsHolder holder;
			if(convertView == null){
				holder = new NewsHolder();
				convertView = inflater.inflate(R.layout.item_news, null);
				holder.author = (TextView) convertView.findViewById(R.id.tv_news_author);
				holder.title = (TextView) convertView.findViewById(R.id.tv_news_title);
				holder.time = (TextView) convertView.findViewById(R.id.tv_news_time);
				holder.image = (NetworkImageView) convertView.findViewById(R.id.iv_news_img);
				convertView.setTag(holder);
			}else{
				holder = (NewsHolder) convertView.getTag();
			}
			holder.author.setText(news.get(position).getAuthor());
			holder.time.setText(news.get(position).getTime());
			holder.title.setText(news.get(position).getTitle());
			holder.image.setImageUrl(news.get(position).getImghtml(), imageLoader);
		}else if (getItemViewType(position) == 1) {
			ImageNewsHolder imageHolder;
			if(convertView == null){
				imageHolder = new ImageNewsHolder();
				convertView = inflater.inflate(R.layout.item_img_news, null);
				imageHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title_des);
				imageHolder.image = (NetworkImageView) convertView.findViewById(R.id.iv_img_des);
				convertView.setTag(imageHolder);
			}else{
				imageHolder = (ImageNewsHolder) convertView.getTag();
			}
			imageHolder.titleView.setText(news.get(position).getTitle());
			imageHolder.image.setImageUrl(news.get(position).getImghtml(), imageLoader);
		}
		
		return convertView;
	}

	class NewsHolder {
		TextView author, title, time;
		NetworkImageView image;
	}
	
	class ImageNewsHolder {
		TextView titleView;
		NetworkImageView image;
	}

}
