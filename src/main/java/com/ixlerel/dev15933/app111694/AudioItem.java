package com.ixlerel.dev15933.app111694;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Its kind comes from the track type of the sample arrays: a bundled
 * asset, a remote file, a live stream, a podcast feed (expanded into its episodes) or an episode.
 */
public class AudioItem implements Parcelable
{
	public enum StreamType
	{
		ASSET("asset"), REMOTE("remote"), LIVE("stream"), FEED("podcast"), EPISODE("episode");

		/** The name the track type arrays use. */
		public final String typeName;

		StreamType(String typeName)
		{
			this.typeName = typeName;
		}

		public boolean isLive()
		{
			return this == LIVE;
		}

		/**
		 * The kind a track type names; unknown types count as remote files.
		 */
		public static StreamType fromTypeName(String typeName)
		{
			for (StreamType type : values()) {
				if (type.typeName.equalsIgnoreCase(typeName)) {
					return type;
				}
			}
			return REMOTE;
		}
	}

	private static final AudioItem EMPTY = new AudioItem("", "", "", StreamType.ASSET);

	public String title;
	public String artist;
	public String album;
	public String year;
	public String uri;
	public String description;
	public StreamType streamType;

	public AudioItem(String uri, String title, String description, StreamType streamType)
	{
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.streamType = streamType;
	}

	public static AudioItem empty()
	{
		return EMPTY;
	}

	/**
	 * Where a bundled track lies among the assets, in the playlist's asset folder when it has one.
	 */
	public String getAssetPath(String folder)
	{
		return folder != null && folder.length() > 0 ? folder + "/" + uri : uri;
	}

	public boolean isAsset()
	{
		return streamType == StreamType.ASSET;
	}

	public boolean isRemote()
	{
		return !isAsset();
	}

	/**
	 * Files on a server can be cached; bundled tracks, live streams and feeds cannot.
	 */
	public boolean isDownloadable()
	{
		return streamType == StreamType.REMOTE || streamType == StreamType.EPISODE;
	}

	public boolean isSameAs(AudioItem other)
	{
		return other != null && streamType == other.streamType && uri != null && uri.equals(other.uri);
	}

	public static boolean isSameItem(AudioItem first, AudioItem second)
	{
		return first == second || (first != null && first.isSameAs(second));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(streamType.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}

	public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>()
	{
		@Override
		public AudioItem createFromParcel(Parcel in)
		{
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
					StreamType.valueOf(in.readString()));
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size)
		{
			return new AudioItem[size];
		}
	};
}
