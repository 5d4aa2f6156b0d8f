/*
 * Tracks install rewards per package name and stores them as one JSON string in
 * ApplicationSettings. Each lookup reads and parses the whole saved list, and each write replaces
 * the stored string through saveRewards. Changes made to an instance, such as markAsDone, are
 * stored only when the objects are passed back to updateRewardsStatus or saveRewards.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reward {

    private static final String AMOUNT_KEY = "amount";
    /**
     * Settings key under which the object {"rewards":[{"pkgname":..,"amount":..,"status":..}]} is
     * stored.
     */
    private static final String JSON_KEY = "hcrRewards";
    private static final String PKG_KEY = "pkgname";
    private static final String STATUS_KEY = "status";
    public static final String PENDING = "pending";
    public static final String DONE = "done";

    private int amount = 0;
    private String packageName = null;
    private String status = null;

    public Reward(String pkgname, int amount, String status) {
        this.packageName = pkgname;
        this.amount = amount;
        this.status = status;
    }

    public int Amount() {
        return amount;
    }

    public String PackageName() {
        return packageName;
    }

    public String getStatus() {
        return status;
    }

    public void markAsDone() {
        status = DONE;
    }

    protected void setStatus(String status) {
        this.status = status;
    }

    public static List<Reward> getPendingInstallRewards(Activity activity) {
        List<Reward> pendingRewards = new ArrayList<Reward>();
        List<Reward> allRewards = getSavedRewards(activity);

        for (Reward reward : allRewards) {
            // Status strings are compared exactly, so only entries stored as "pending" are
            // returned.
            if (reward.status.equals(PENDING)) {
                pendingRewards.add(reward);
            }
        }

        return pendingRewards;
    }

    private static List<Reward> getSavedRewards(Activity activity) {
        List<Reward> l = new ArrayList<Reward>();

        String json = ApplicationSettings.getValueString(activity.getApplicationContext(), JSON_KEY, null);

        // When no value is stored, the result is an empty list. If the JSON is malformed partway
        // through, the entries parsed before the error are kept and the rest are dropped, because
        // each entry is added as soon as it is read.
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                JSONArray rewardsArray = obj.getJSONArray("rewards");

                for (int i = 0; i < rewardsArray.length(); i++) {
                    JSONObject rewardItem = rewardsArray.getJSONObject(i);

                    String pkgName = rewardItem.getString(PKG_KEY);
                    String status = rewardItem.getString(STATUS_KEY);
                    int amount = rewardItem.getInt(AMOUNT_KEY);

                    Reward r = new Reward(pkgName, amount, status);
                    l.add(r);
                }

            } catch (JSONException e) {
            	AdUtils.log(e.getMessage());
            }
        }

        return l;
    }

    public static void saveRewards(List<Reward> rewards, Activity activity) {
    	AdUtils.log("Save rewards");
        try {
            JSONArray jsonArray = new JSONArray();

            for (Reward reward : rewards) {

                JSONObject jsonObj = new JSONObject();
                jsonObj.put(PKG_KEY, reward.PackageName());
                jsonObj.put(AMOUNT_KEY, reward.Amount());
                jsonObj.put(STATUS_KEY, reward.getStatus());

                jsonArray.put(jsonObj);
            }

            JSONObject jso = new JSONObject();
            jso.put("rewards", jsonArray);

            // Overwrites the whole stored value, so any saved reward missing from the given list
            // is removed from storage.
            ApplicationSettings.setValue(activity.getApplicationContext(), JSON_KEY, jso.toString());
        } catch (JSONException e) {
            AdUtils.log(e.getMessage());
        }

    }

    public static void addPendingReward(String packageName, int amount, Activity activity) {
        List<Reward> rewards = getSavedRewards(activity);

        for (Reward reward : rewards) {
        	AdUtils.log("Add pending reward: " + reward.PackageName());
            // A package that is already saved, whatever its status, blocks a new entry, so a
            // reward marked done cannot be added again as pending.
            if (reward.packageName.equals(packageName)) {
            	AdUtils.log("Reward already exists: " + packageName);
                return;
            }
        }

        Reward r = new Reward(packageName, amount, PENDING);
        rewards.add(r);

        saveRewards(rewards, activity);
    }

    public static void updateRewardsStatus(List<Reward> rewards, Activity activity) {
    	AdUtils.log("Update rewards status");
        List<Reward> savedRewards = getSavedRewards(activity);

        // Only the statuses of saved rewards change, and an updated reward with no saved match is
        // not added. If the input holds the same package twice, the later entry's status wins.
        for(Reward reward : savedRewards) {
            for(Reward updatedReward : rewards) {
                if (reward.PackageName().equals(updatedReward.PackageName())) {
                    reward.setStatus(updatedReward.getStatus());
                }
            }
        }

        saveRewards(savedRewards, activity);
    }

    /**
     * Returns the first saved reward with that package name whatever its status, or null when none
     * matches.
     */
    public static Reward getPendingInstallReward(Activity activity, String pkgName) {
        List<Reward> savedRewards = getSavedRewards(activity);
        Reward result = null;
        for (Reward reward : savedRewards) {
            if (reward.packageName.equals(pkgName)) {
                result = reward;
                break;
            }
        }

        return result;
    }
}
