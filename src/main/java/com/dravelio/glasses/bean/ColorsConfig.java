/*
 * Holds sixteen color strings: six background, eight assist and two main entries. Gson maps each
 * field to a snake_case JSON key through SerializedName. The fields are private and have no
 * getters, so only the constructor or reflection-based tools such as Gson can reach them.
 */
package com.dravelio.glasses.bean;

import com.google.gson.annotations.SerializedName;

public class ColorsConfig {
    /**
     * Each argument goes to the field of the same name; no format check is done, so any string,
     * including null, is stored as given.
     */
    public ColorsConfig(String faqsBg1, String faqsBg2, String faqsBg3, String faqsBg4, String faqsBg5, String faqsBg6, String faqsAssist1, String faqsAssist2, String faqsAssist3, String faqsAssist4, String faqsAssist5, String faqsAssist6, String faqsAssist7, String faqsAssist8, String faqsMain1, String faqsMain2) {
        this.faqsBg1 = faqsBg1;
        this.faqsBg2 = faqsBg2;
        this.faqsBg3 = faqsBg3;
        this.faqsBg4 = faqsBg4;
        this.faqsBg5 = faqsBg5;
        this.faqsBg6 = faqsBg6;
        this.faqsAssist1 = faqsAssist1;
        this.faqsAssist2 = faqsAssist2;
        this.faqsAssist3 = faqsAssist3;
        this.faqsAssist4 = faqsAssist4;
        this.faqsAssist5 = faqsAssist5;
        this.faqsAssist6 = faqsAssist6;
        this.faqsAssist7 = faqsAssist7;
        this.faqsAssist8 = faqsAssist8;
        this.faqsMain1 = faqsMain1;
        this.faqsMain2 = faqsMain2;
    }

    /**
     * Each JSON key is the field name in snake_case with the number split off; for example faqsBg1
     * reads from faqs_bg_1 and faqsAssist8 reads from faqs_assist_8.
     */
    @SerializedName(value = "faqs_bg_1")
    private String faqsBg1;

    @SerializedName(value = "faqs_bg_2")
    private String faqsBg2;

    @SerializedName(value = "faqs_bg_3")
    private String faqsBg3;

    @SerializedName(value = "faqs_bg_4")
    private String faqsBg4;

    @SerializedName(value = "faqs_bg_5")
    private String faqsBg5;

    @SerializedName(value = "faqs_bg_6")
    private String faqsBg6;

    @SerializedName(value = "faqs_assist_1")
    private String faqsAssist1;

    @SerializedName(value = "faqs_assist_2")
    private String faqsAssist2;

    @SerializedName(value = "faqs_assist_3")
    private String faqsAssist3;

    @SerializedName(value = "faqs_assist_4")
    private String faqsAssist4;

    @SerializedName(value = "faqs_assist_5")
    private String faqsAssist5;

    @SerializedName(value = "faqs_assist_6")
    private String faqsAssist6;

    @SerializedName(value = "faqs_assist_7")
    private String faqsAssist7;

    @SerializedName(value = "faqs_assist_8")
    private String faqsAssist8;

    @SerializedName(value = "faqs_main_1")
    private String faqsMain1;

    @SerializedName(value = "faqs_main_2")
    private String faqsMain2;
}
