// Stand-in for CountryCodePicker's resource class (com.hbb20.R): its id.content is the app's own id "content", as it was once the library's resources were merged into the app.
package com.hbb20;

public final class R {
    public static final class id {
        public static final int content = com.zalvalor.trackn.R.id.content;
    }
}
