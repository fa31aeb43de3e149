package com.elvator.browser;

final class Bookmark {
	final BrowserActivity browser;
    public String name;
    public String url;

    /**
     * s is the name and s1 the URL. Both are strings, so swapping them would compile.
     */
    Bookmark(BrowserActivity browseractivity, String s, String s1)
    {
        super();
        browser = browseractivity;
        name = s;
        url = s1;
    }
}
