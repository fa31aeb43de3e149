package com.elvator.browser;

final class Bookmark {
	final BrowserActivity browser;
    public String name;
    public String url;

    /**
     * Both are strings, so swapping name and url would compile.
     */
    Bookmark(BrowserActivity browser, String name, String url)
    {
        super();
        this.browser = browser;
        this.name = name;
        this.url = url;
    }
}
