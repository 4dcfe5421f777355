/*
 * Holds one notification switch row, parsed from a JSON array of objects with id, name, value and
 * is_title.
 */
package com.teldera.salescentre.setting.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationSetting {

    public String id;
    public String name;
    public int value; // 1,0
    public int isTitle; // 1,0

    /**
     * TITLES and UNIQUEIDS are parallel: index i of one pairs with index i of the other. UNIQUEIDS
     * holds null at 0, 4, 7 and 10, the rows without an id.
     */
    private static String TITLES[] = new String[]{
        "订单通知",
        "待付款订单",
        "待发货订单",
        "门店自提订单",
        "售后通知",
        "待处理售后申请",
        "顾客留言等待回复",
        "商品通知",
        "待审核商品",
        "商品未通过审核",
        "勿扰时段",
        "消息免打扰  0:00 - 08:00"
    };

    private static String UNIQUEIDS[] = new String[]{
        null,
        "order_init",
        "order_preparing",
        "selfpick_order",
        null,
        "return_init",
        "record_reply",
        null,
        "product_review",
        "product_reject",
        null,
        "do_not_disturb",
    };

    public boolean checked() {
        // Only exactly 1 counts as on; any other value, including a missing one read as 0, is off.
        return value == 1;
    }

    public boolean isTitle() {
        return isTitle == 1;
    }

    public NotificationSetting(String id, String name, int value, int isTitle) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.isTitle = isTitle;
    }

    public static List<NotificationSetting> parseList(JSONArray array) {
        List<NotificationSetting> notificationSettings = new ArrayList<>();

        // A null array yields an empty list rather than null.
        if (array == null) {
            return notificationSettings;
        }

        JSONObject object;
        for (int i = 0; i < array.length(); i++) {
            object = array.optJSONObject(i);
            // Missing keys read as empty strings or 0, so such an object parses as an unchecked,
            // non-title entry.
            String id = object.optString("id");
            String name = object.optString("name");
            int value = object.optInt("value");
            int isTitle = object.optInt("is_title");

            NotificationSetting setting = new NotificationSetting(
                    id,
                    name,
                    value,
                    isTitle
            );

            notificationSettings.add(setting);
        }

        return notificationSettings;
    }

}
