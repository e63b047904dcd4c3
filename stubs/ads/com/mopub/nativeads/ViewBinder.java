// Stand-in for the MoPub SDK: the layout an ad renders into and its views.
package com.mopub.nativeads;

public class ViewBinder {
    final Builder ids;

    private ViewBinder(Builder ids) {
        this.ids = ids;
    }

    public static class Builder {
        final int layoutId;
        int titleId;
        int textId;
        int callToActionId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        // This stand-in shows no images, so their ids are not kept.
        public Builder mainImageId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder textId(int id) {
            textId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
