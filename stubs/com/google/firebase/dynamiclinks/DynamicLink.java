// Stand-in for the link service's DynamicLink and its builders: the long link
// "https://<domain>/?link=<deep link>&ibi=..&st=..&sd=..&si=.." is built from the values given
// and handed back, through a successful Task, as the "short" link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {

    public static class Builder {
        private Uri link;
        private String domain;
        private IosParameters ios;
        private SocialMetaTagParameters social;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        /**
         * The parameters are dropped, so no apn parameter reaches the link, unlike the Firebase
         * builder, which writes the Android package name into it.
         */
        public Builder setAndroidParameters(AndroidParameters parameters) {
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            this.ios = parameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            this.social = parameters;
            return this;
        }

        /**
         * Unlike Firebase, which asks its server to shorten the link, this completes at once
         * without any network request.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || domain == null) {
                return Tasks.forException(new IllegalArgumentException("Link and domain are required"));
            }
            Uri.Builder uri = new Uri.Builder().scheme("https").authority(domain).path("/")
                    .appendQueryParameter("link", link.toString());
            if (ios != null) uri.appendQueryParameter("ibi", ios.bundleId);
            if (social != null) {
                if (social.title != null) uri.appendQueryParameter("st", social.title);
                if (social.description != null) uri.appendQueryParameter("sd", social.description);
                if (social.imageUrl != null) uri.appendQueryParameter("si", social.imageUrl.toString());
            }
            return Tasks.forResult(new ShortDynamicLink(uri.build()));
        }
    }

    /** The Android app that opens the link; built without a package name, it adds nothing to the link. */
    public static class AndroidParameters {
        public static class Builder {
            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static class IosParameters {
        final String bundleId;

        IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static class Builder {
            private final String bundleId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }

    /** The title, description and image shown in a link's preview. */
    public static class SocialMetaTagParameters {
        final String title, description;
        final Uri imageUrl;

        SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static class Builder {
            private String title, description;
            private Uri imageUrl;

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                this.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                this.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(title, description, imageUrl);
            }
        }
    }
}
