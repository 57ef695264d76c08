/*
 * Holds a user's weight, height, gender, age and step length as ints, with gender coded by MALE
 * (0) or FEMALE (1). No units or ranges are enforced here.
 */
package com.dravelio.glasses.conn.bean;

public class CRPUserInfo {
    public static final int MALE = 0;
    public static final int FEMALE = 1;

    private int weight;

    private int height;

    /**
     * Not validated. Any int is kept, not only MALE or FEMALE.
     */
    private int gender;

    private int age;

    private int stepsLength;

    /**
     * Leaves every field at 0, which for gender equals MALE.
     */
    public CRPUserInfo() {
    }

    public CRPUserInfo(int weight, int height, int gender, int age, int stepsLength) {
        this.weight = weight;
        this.height = height;
        this.gender = gender;
        this.age = age;
        this.stepsLength = stepsLength;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public int getStepsLength() {
        return stepsLength;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public final String toString() {
        return "CRPUserInfo{" +
                "weight=" + weight +
                ", height=" + height +
                ", gender=" + gender +
                ", age=" + age +
                ", stepsLength=" + stepsLength +
                '}';
    }
}
