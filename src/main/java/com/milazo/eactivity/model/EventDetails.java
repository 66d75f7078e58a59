/*
 * Mirrors the event details reply: Envelope's code and details, a login flag, and one Event
 * holding the event's text, place, times, counters and the current user's state flags. Most
 * numbers and times arrive as strings, so callers parse them. Event nests the owner, attachments,
 * guests, related events and sign-up form fields. Attachments is the only nested type that
 * implements Parcelable, so it alone can be put in an intent or bundle. Fields carry the JSON key
 * names and have getters but no setters.
 */
package com.milazo.eactivity.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 活动详情. Times are epoch seconds.
 */
public class EventDetails extends Envelope {

    /** Whether the server sees the user logged in. */
    private boolean login;
    /**
     * Null if the reply has no event object; getEvent returns it without checking.
     */
    private Event event;

    public boolean isLogin() {
        return login;
    }

    public Event getEvent() {
        return event;
    }

    /**
     * One event as nested in the reply; every value here comes straight from the JSON with no
     * conversion.
     */
    public static class Event {

        private String title;
        private String poster;
        private String description;
        private String province;
        private String city;
        private String location;
        /**
         * Coordinates are kept as strings and must be parsed before they are used as numbers.
         */
        private String longitude;
        private String latitude;
        private String url;
        /**
         * Epoch-second strings, like the deadline and publish time below; "3600" means one hour
         * after the epoch.
         */
        private String start_time;
        private String end_time;
        private String signup_deadline;
        private String published_at;
        /**
         * These counters, and the ones below, are strings, not ints.
         */
        private String max_user_num;
        private String payment_num;
        /**
         * Public, and also returned by getPrice; both read the same field.
         */
        public String price;
        private String view_count;
        private String signup_num;
        private String favorite_count;
        private String share_count;
        private String signin_num;
        /**
         * A string value that nothing in this class interprets.
         */
        private String attachment_show;
        /**
         * Per-user state flags; each stays false when its key is missing from the reply.
         */
        private boolean is_signin;
        private boolean is_signup;
        private boolean is_paid;
        private boolean is_favorited;
        private Owner owner;
        /**
         * Public like forms, so it can be read directly as well as through its getter.
         */
        public List<Attachments> attachments;
        private List<Guests> guests;
        /**
         * Related events share Search.Data's shape: id, title, poster, start_time, city and tags.
         */
        private List<InterestEvents> interest_events;
        public List<Forms> forms;

        public String getTitle() {
            return title;
        }

        public String getPoster() {
            return poster;
        }

        public String getDescription() {
            return description;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getLocation() {
            return location;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getUrl() {
            return url;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getSignup_deadline() {
            return signup_deadline;
        }

        public String getPublished_at() {
            return published_at;
        }

        public String getMax_user_num() {
            return max_user_num;
        }

        public String getPayment_num() {
            return payment_num;
        }

        public String getPrice() {
            return price;
        }

        public String getView_count() {
            return view_count;
        }

        public String getSignup_num() {
            return signup_num;
        }

        public String getFavorite_count() {
            return favorite_count;
        }

        public String getShare_count() {
            return share_count;
        }

        public String getSignin_num() {
            return signin_num;
        }

        public String getAttachment_show() {
            return attachment_show;
        }

        public boolean is_signin() {
            return is_signin;
        }

        public boolean is_signup() {
            return is_signup;
        }

        public boolean is_paid() {
            return is_paid;
        }

        public boolean is_favorited() {
            return is_favorited;
        }

        public Owner getOwner() {
            return owner;
        }

        public List<Attachments> getAttachments() {
            return attachments;
        }

        public List<Guests> getGuests() {
            return guests;
        }

        public List<InterestEvents> getInterest_events() {
            return interest_events;
        }

        public List<Forms> getForms() {
            return forms;
        }

        /**
         * 发布者
         */
        public static class Owner {

            /**
             * The publisher's id, as a string.
             */
            private String user_id;

            public String getUser_id() {
                return user_id;
            }
        }

        /**
         * 活动资料 (附件)
         */
        public static class Attachments implements Parcelable {

            /**
             * File name and address of one attachment, both strings.
             */
            private String filename;
            private String url;

            public Attachments() {
            }

            /**
             * Reads in the order writeToParcel writes: filename, then url. Changing one order
             * without the other swaps the two values.
             */
            protected Attachments(Parcel in) {
                filename = in.readString();
                url = in.readString();
            }

            public String getFilename() {
                return filename;
            }

            public String getUrl() {
                return url;
            }

            @Override
            public int describeContents() {
                // 0 means the parcel holds no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(filename);
                dest.writeString(url);
            }

            /**
             * Required by Parcel to rebuild Attachments objects, for example when a list of them
             * is read back from an intent.
             */
            public static final Creator<Attachments> CREATOR = new Creator<Attachments>() {
                @Override
                public Attachments createFromParcel(Parcel in) {
                    return new Attachments(in);
                }

                @Override
                public Attachments[] newArray(int size) {
                    return new Attachments[size];
                }
            };
        }

        /**
         * 嘉宾
         */
        public static class Guests {

            private String avatar;
            private String real_name;
            private String summary;

            public String getAvatar() {
                return avatar;
            }

            public String getReal_name() {
                return real_name;
            }

            public String getSummary() {
                return summary;
            }
        }

        /**
         * 感兴趣的活动
         */
        public static class InterestEvents extends Search.Data {
        }

        /**
         * 报名表单项: type "0".."4", required "1" = must be filled.
         */
        public static class Forms {

            /**
             * Type and required are text codes, not numbers or booleans.
             */
            private String id;
            private String type;
            private String name;
            private String default_value;
            private String required;
            /**
             * Option strings for the field; public, and also returned by getElements.
             */
            public List<String> elements;

            public String getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            public String getDefault_value() {
                return default_value;
            }

            public String getRequired() {
                return required;
            }

            public List<String> getElements() {
                return elements;
            }
        }
    }
}
