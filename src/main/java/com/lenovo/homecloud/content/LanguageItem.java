package com.lenovo.homecloud.content;

/**
 * A language the box offers: its code (the "id" of a Supported_Language entry, sent back as the
 * "Language" property) and its display name.
 */
public class LanguageItem {
    private String code;
    private String name;

    public LanguageItem() {
    }

    public LanguageItem(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
