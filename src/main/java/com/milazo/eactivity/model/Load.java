/*
 * Holds the startup reply: code, details, unread notice counts, filter tags, slides, city names
 * and hot keywords. It does not extend Envelope and declares its own code and details fields.
 * writeToParcel and the Parcel constructor move the fields in one fixed order, and FilterTags and
 * Slideshow parcel themselves through their own CREATORs. The getters return the stored lists
 * themselves, so a caller that sets an element, as the messages tab does on notice_unread, changes
 * the data every other reader sees.
 */
package com.milazo.eactivity.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 启动数据: 未读通知数, 标签, 轮播图, 城市, 热门搜索词. Passed from the loading screen to the main
 * screen as a parcelable extra.
 */
public class Load implements Parcelable {

    /**
     * Same role as Envelope's code and details, declared here because Load does not extend it.
     */
    private int code;
    private String details;
    /** Unread counts per notice type "event", "system", "comment", in that order. */
    private List<String> notice_unread;
    private List<FilterTags> filter_tags;
    private List<Slideshow> slideshow;
    private List<String> cities;
    private List<String> hot_keywords;

    public Load() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: code, details, notice_unread,
     * filter_tags, slideshow, cities, hot_keywords. A new field must be added at the same place in
     * both methods.
     */
    protected Load(Parcel in) {
        code = in.readInt();
        details = in.readString();
        notice_unread = in.createStringArrayList();
        // Typed lists are rebuilt through each element class's CREATOR and pair with
        // writeTypedList below.
        filter_tags = in.createTypedArrayList(FilterTags.CREATOR);
        slideshow = in.createTypedArrayList(Slideshow.CREATOR);
        cities = in.createStringArrayList();
        hot_keywords = in.createStringArrayList();
    }

    public int getCode() {
        return code;
    }

    public String getDetails() {
        return details;
    }

    public List<String> getNotice_unread() {
        return notice_unread;
    }

    public List<FilterTags> getFilter_tags() {
        return filter_tags;
    }

    public List<Slideshow> getSlideshow() {
        return slideshow;
    }

    public List<String> getCities() {
        return cities;
    }

    public List<String> getHot_keywords() {
        return hot_keywords;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(details);
        // writeStringList pairs with createStringArrayList on the read side.
        dest.writeStringList(notice_unread);
        dest.writeTypedList(filter_tags);
        dest.writeTypedList(slideshow);
        dest.writeStringList(cities);
        dest.writeStringList(hot_keywords);
    }

    /**
     * Rebuilds a Load from a parcel, for example when the main screen reads the extra.
     */
    public static final Creator<Load> CREATOR = new Creator<Load>() {
        @Override
        public Load createFromParcel(Parcel in) {
            return new Load(in);
        }

        @Override
        public Load[] newArray(int size) {
            return new Load[size];
        }
    };

    /**
     * 活动标签
     */
    public static class FilterTags implements Parcelable {

        /**
         * A filter tag's id, label text and image, all strings.
         */
        private String id;
        private String tag;
        private String image;

        public FilterTags() {
        }

        /**
         * Reads id, tag and image in the order writeToParcel writes them.
         */
        protected FilterTags(Parcel in) {
            id = in.readString();
            tag = in.readString();
            image = in.readString();
        }

        public String getId() {
            return id;
        }

        public String getTag() {
            return tag;
        }

        public String getImage() {
            return image;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(tag);
            dest.writeString(image);
        }

        /**
         * Lets Load's constructor rebuild the tag list through createTypedArrayList.
         */
        public static final Creator<FilterTags> CREATOR = new Creator<FilterTags>() {
            @Override
            public FilterTags createFromParcel(Parcel in) {
                return new FilterTags(in);
            }

            @Override
            public FilterTags[] newArray(int size) {
                return new FilterTags[size];
            }
        };
    }

    /**
     * 轮播图: link is a web address or an event id.
     */
    public static class Slideshow implements Parcelable {

        private String image;
        private String link;

        public Slideshow() {
        }

        /**
         * Reads image, then link, matching writeToParcel.
         */
        protected Slideshow(Parcel in) {
            image = in.readString();
            link = in.readString();
        }

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(image);
            dest.writeString(link);
        }

        /**
         * Used the same way to rebuild the slide list.
         */
        public static final Creator<Slideshow> CREATOR = new Creator<Slideshow>() {
            @Override
            public Slideshow createFromParcel(Parcel in) {
                return new Slideshow(in);
            }

            @Override
            public Slideshow[] newArray(int size) {
                return new Slideshow[size];
            }
        };
    }
}
