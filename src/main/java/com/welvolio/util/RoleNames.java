/*
 * Maps numeric role codes to Chinese role names and an organisation label, and passes user data
 * through to AppPreferenceStore. getRoleName reads the stored role, and getRoleNameByCode parses a
 * string code. Both map the same codes 0 to 28 to the same names, and both return "" for any other
 * code.
 */
package com.welvolio.util;

public class RoleNames {

    public static String getOrgName(){
        // Role code 1 selects "公司"; every other stored role, including 0, selects "团队".
        if(AppPreferenceStore.getRole() == 1){
            return "公司";
        }
        return "团队";
    }

    public static String getRoleName(){
        // The role comes from AppPreferenceStore on each call. Codes outside 0–28 leave the result
        // as "".
        int roleId = AppPreferenceStore.getRole();
        String role = "";
        if (roleId == 0) {
            role = "客服";
        }else if (roleId == 1) {
            role = "策划师";
        } else if (roleId == 2) {
            role = "主持人";
        } else if (roleId == 3) {
            role = "化妆师";
        } else if (roleId == 4) {
            role = "摄像师";
        } else if (roleId == 5) {
            role = "摄影师";
        } else if (roleId == 6) {
            role = "督导师";
        } else if (roleId == 7) {
            role = "花艺师";
        } else if (roleId == 8) {
            role = "灯光师";
        } else if (roleId == 9) {
            role = "场布";
        } else if (roleId == 10) {
            role = "车队";
        } else if (roleId == 11) {
            role = "设计师";
        } else if (roleId == 12) {
            role = "婚纱";
        } else if (roleId == 13) {
            role = "歌手";
        } else if (roleId == 14) {
            role = "乐器";
        } else if (roleId == 15) {
            role = "舞蹈";
        } else if (roleId == 16) {
            role = "杂技";
        } else if (roleId == 17) {
            role = "魔术";
        } else if (roleId == 18) {
            role = "演员";
        } else if (roleId == 19) {
            role = "音响师";
        } else if (roleId == 20) {
            role = "喜娘";
        } else if (roleId == 21) {
            role = "大屏";
        } else if (roleId == 22) {
            role = "酒店";
        } else if (roleId == 23) {
            role = "伴手礼";
        } else if (roleId == 24) {
            role = "礼服";
        } else if (roleId == 25) {
            role ="影楼";
        } else if (roleId == 26) {
            role = "礼仪";
        } else if (roleId == 27) {
            role = "航拍";
        } else if (roleId == 28) {
            role = "管家";
        }
        return role;
    }

    /**
     * A code that is null or not an integer makes parseInt throw; the exception is logged and ""
     * is returned.
     */
    public static String getRoleNameByCode(String roleIdString){
        String role = "";
        try{
            // Example: "5" gives 摄影师, "29" gives "" and "abc" gives "" after a printed stack
            // trace.
            int roleId = Integer.parseInt(roleIdString);
            if (roleId == 1) {
                role = "策划师";
            } else if (roleId == 2) {
                role = "主持人";
            } else if (roleId == 3) {
                role = "化妆师";
            } else if (roleId == 4) {
                role = "摄像师";
            } else if (roleId == 5) {
                role = "摄影师";
            } else if (roleId == 6) {
                role = "督导师";
            } else if (roleId == 7) {
                role = "花艺师";
            } else if (roleId == 8) {
                role = "灯光师";
            } else if (roleId == 9) {
                role = "场布";
            } else if (roleId == 10) {
                role = "车队";
            } else if (roleId == 11) {
                role = "设计师";
            } else if (roleId == 12) {
                role = "婚纱";
            } else if (roleId == 13) {
                role = "歌手";
            } else if (roleId == 14) {
                role = "乐器";
            } else if (roleId == 15) {
                role = "舞蹈";
            } else if (roleId == 16) {
                role = "杂技";
            } else if (roleId == 17) {
                role = "魔术";
            } else if (roleId == 18) {
                role = "演员";
            } else if (roleId == 19) {
                role = "音响师";
            } else if (roleId == 20) {
                role = "喜娘";
            } else if (roleId == 21) {
                role = "大屏";
            } else if(roleId == 0){
                role = "客服";
            } else if (roleId == 22) {
                role = "酒店";
            } else if (roleId == 23) {
                role = "伴手礼";
            } else if (roleId == 24) {
                role = "礼服";
            } else if (roleId == 25) {
                role = "影楼";
            } else if (roleId == 26) {
                role = "礼仪";
            } else if (roleId == 27) {
                role ="航拍";
            } else if (roleId == 28) {
                role ="管家";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return role;
    }

    /** Same as getRoleNameByCode. */
    public static String getRoleName(String roleIdString){
        return getRoleNameByCode(roleIdString);
    }

    /** Same as getOrgName: 公司 for role 1, else 团队. */
    public static String getTeamLabel(){
        return getOrgName();
    }

    // The logged-in user's stored data, as AppPreferenceStore keeps it.
    public static int getRole(){
        return AppPreferenceStore.getRole();
    }

    /**
     * The remaining getters and the setter only forward to AppPreferenceStore and add no logic of
     * their own.
     */
    public static String getAccessToken(){
        return AppPreferenceStore.getAccessToken();
    }

    public static String getUploadToken(){
        return AppPreferenceStore.getUploadToken();
    }

    public static String getUserInfo(){
        return AppPreferenceStore.getUserInfo();
    }

    public static void setUserInfo(String value){
        AppPreferenceStore.setUserInfo(value);
    }

    public static String getString(String key){
        // Forwards to AppPreferenceStore.getString3 with the key unchanged.
        return AppPreferenceStore.getString3(key);
    }
}
