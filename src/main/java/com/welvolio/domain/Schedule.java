/*
 * Carries one schedule entry as a serializable bag of string and boxed-number fields with plain
 * accessors, plus static helpers that translate numeric time-slot and weekday codes into Chinese
 * labels. getTimeValue reverses getTimeStr for the six known slot labels. Every field holds a
 * String, Integer or Long, so the whole object can pass through Java serialization as is. The
 * local flag is not stored: isLocal answers false whatever setLocal was given.
 */
package com.welvolio.domain;

import android.text.TextUtils;

import java.io.Serializable;

public class Schedule implements Serializable {

    /**
     * This field is public and also has getScheduleDate and setScheduleDate, so callers may write
     * it directly; both routes touch the same value.
     */
    public String scheduleDate;

    private String address;
    private String alarms;
    private String comment;
    private String company;
    private String contract;
    private String images;
    private String lunar;
    private String members;
    private String modifyTime;
    private String newFlag;
    private String plannerName;
    private String plannerPhone;
    private String pricePaid;

    /**
     * Like the other boxed numbers here, it stays null until its setter runs, so unboxing it early
     * throws NullPointerException.
     */
    private Integer priceState;
    private String priceTotal;
    private String riteProcess;
    private String teamScheduleId;
    /**
     * Starts as the string "0" rather than null, so a schedule built without calling the setter
     * still reads "0" here.
     */
    private String teamSchedulePriceHide="0";
    private Integer time;
    private Integer type;//行程档期类型
    private String voice;//语音
    private Integer voiceSecond;//语音时长(单位秒)
    private Integer week;//周期
    private String specificTime;//时间

    /**
     * Boxed Long, so it stays null until setScheduleId is called; unboxing it before then throws.
     */
    private Long scheduleId;//行程档期ID
    private Integer reservedTime;//预约时间


    /**
     * Starts at 0 instead of null, so it can be unboxed without a null check unless
     * setWenjuanNewCount was given null.
     */
    private Integer wenjuanNewCount = 0;

    /**
     * Starts as an empty string, so reading it before any set gives "" rather than null.
     */
    private String allocMembers="";//分配员工

    public Schedule() {
    }


    public String getAddress() {
        return address;
    }


    public String getAlarms() {
        return alarms;
    }

    public String getAllocMembers() {
        return allocMembers;
    }

    public String getComment() {
        return comment;
    }

    public String getCompany() {
        return company;
    }

    public String getContract() {
        return contract;
    }

    public String getImages() {
        return images;
    }

    public String getLunar() {
        return lunar;
    }


    public String getMembers() {
        return members;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getNewFlag() {
        return newFlag;
    }


    public String getPlannerName() {
        return plannerName;
    }

    public String getPlannerPhone() {
        return plannerPhone;
    }

    public String getPricePaid() {
        return pricePaid;
    }

    public Integer getPriceState() {
        return priceState;
    }

    public String getPriceTotal() {
        return priceTotal;
    }


    public Integer getReservedTime() {
        return reservedTime;
    }


    public String getRiteProcess() {
        return riteProcess;
    }


    public String getScheduleDate() {
        return scheduleDate;
    }

    /**
     * Hard-wired to false with no backing field, and setLocal below discards its argument, so a
     * value set there is never read back.
     */
    public boolean isLocal() {
        return false;
    }


    public Long getScheduleId() {
        return scheduleId;
    }
    public String getSpecificTime() {
        return specificTime;
    }

    public String getTeamScheduleId() {
        return teamScheduleId;
    }

    public String getTeamSchedulePriceHide() {
        return teamSchedulePriceHide;
    }

    public Integer getTime() {
        return time;
    }

    public Integer getType() {
        return type;
    }

    public String getVoice() {
        return voice;
    }

    public Integer getVoiceSecond() {
        return voiceSecond;
    }


    public Integer getWeek() {
        return week;
    }

    /**
     * Maps a slot code to its label: 0 not taking orders, 1 morning, 2 noon, 3 afternoon, 4
     * evening, 5 all day. Any other value, such as 6 or -1, returns the empty string set up front.
     */
    public static String getTimeStr(int timeValue) {
        String timeStr = "";
        if (timeValue == 0) {
            timeStr = "不接单";
        } else if (timeValue == 1) {
            timeStr = "上午";
        } else if (timeValue == 2) {
            timeStr = "中午";
        } else if (timeValue == 3) {
            timeStr = "下午";
        } else if (timeValue == 4) {
            timeStr = "晚上";
        } else if (timeValue == 5) {
            timeStr = "全天";
        }
        return timeStr;
    }

    /**
     * Reverses getTimeStr by exact text match through TextUtils.equals, which also accepts null.
     * Null, an unknown label or an empty string all fall through to the initial 0, so they cannot
     * be told apart from the not-taking-orders label.
     */
    public static int getTimeValue(String timeStr) {
        int timeValue = 0;

        if (TextUtils.equals(timeStr, "不接单")) {
            timeValue = 0;
        } else if (TextUtils.equals(timeStr, "上午")) {
            timeValue = 1;
        } else if (TextUtils.equals(timeStr, "中午")) {
            timeValue = 2;
        } else if (TextUtils.equals(timeStr, "下午")) {
            timeValue = 3;
        } else if (TextUtils.equals(timeStr, "晚上")) {
            timeValue = 4;
        } else if (TextUtils.equals(timeStr, "全天")) {
            timeValue = 5;
        }


        return timeValue;
    }

    /**
     * Maps 1 to 6 to Monday through Saturday and 7 to Sunday, so 0 is not a Sunday code. Null or
     * any value outside 1 to 7 gives the empty string; for example, 0 returns "".
     */
    public static String getWeekStr(Integer week2) {
        String weekStr = "";
        // The null check has to come first, because intValue on a null Integer would throw.
        if (week2 != null) {
            if (week2.intValue() == 7) {
                weekStr = "周日";
            } else if (week2.intValue() == 1) {
                weekStr = "周一";
            } else if (week2.intValue() == 2) {
                weekStr = "周二";
            } else if (week2.intValue() == 3) {
                weekStr = "周三";
            } else if (week2.intValue() == 4) {
                weekStr = "周四";
            } else if (week2.intValue() == 5) {
                weekStr = "周五";
            } else if (week2.intValue() == 6) {
                weekStr = "周六";
            }
        }


        return weekStr;
    }


    public Integer getWenjuanNewCount() {
        return wenjuanNewCount;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    public void setAlarms(String alarms) {
        this.alarms = alarms;
    }

    public void setAllocMembers(String allocMembers) {
        this.allocMembers = allocMembers;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setLocal(boolean local) {
    }

    public void setLunar(String lunar) {
        this.lunar = lunar;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setNewFlag(String newFlag) {
        this.newFlag = newFlag;
    }


    public void setPlannerName(String plannerName) {
        this.plannerName = plannerName;
    }

    public void setPlannerPhone(String plannerPhone) {
        this.plannerPhone = plannerPhone;
    }

    public void setPricePaid(String pricePaid) {
        this.pricePaid = pricePaid;
    }


    public void setPriceState(Integer priceState) {
        this.priceState = priceState;
    }

    public void setPriceTotal(String priceTotal) {
        this.priceTotal = priceTotal;
    }

    public void setReservedTime(Integer reservedTime) {
        this.reservedTime = reservedTime;
    }


    public void setRiteProcess(String riteProcess) {
        this.riteProcess = riteProcess;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setSpecificTime(String specificTime) {
        this.specificTime = specificTime;
    }

    public void setTeamScheduleId(String teamScheduleId) {
        this.teamScheduleId = teamScheduleId;
    }

    public void setTeamSchedulePriceHide(String teamSchedulePriceHide) {
        this.teamSchedulePriceHide = teamSchedulePriceHide;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public void setVoiceSecond(Integer voiceSecond) {
        this.voiceSecond = voiceSecond;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }

    public void setWenjuanNewCount(Integer wenjuanNewCount) {
        this.wenjuanNewCount = wenjuanNewCount;
    }
}
