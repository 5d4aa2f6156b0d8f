/*
 * Orders ad providers by a comma-separated priority string and drops any provider whose name is
 * not listed. The constructor cuts each entry to its name, removing anything from the first "="
 * onward, and keeps the names in order. sort then filters the given list against those names and
 * sorts what remains with compare, which ranks each provider by its position in the name list.
 */
package com.talrira.fsadsdk.advertising.Comparators;

import com.talrira.fsadsdk.advertising.providers.AdProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdProviderComparator implements Comparator<AdProvider> {

    /**
     * Names in priority order. They are matched exactly against getName with no trimming, so "
     * admob" does not match "admob". A duplicated name ranks at its first position.
     */
    List<String> providers = new ArrayList<String>();
    List<AdProvider> list;

    public AdProviderComparator(String list)
    {
        processList(list);
    }

    private void processList(String list)
    {
        String[] providers = list.split(",");

        for(String provider : providers)
        {
            if(provider.contains("="))
            {
                this.providers.add(provider.split("=")[0]);
            } else {
                this.providers.add(provider);
            }
        }
    }

    public List<AdProvider> sort(List<AdProvider> providerList)
    {
        List<AdProvider> list = new ArrayList<AdProvider>();
        for(AdProvider provider : providerList)
        {
            if(this.providers.indexOf(provider.getName()) > -1)
            {
                list.add(provider);
            }
        }

        Collections.sort(list, this);

        return list;
    }

    @Override
    public int compare(AdProvider adProvider, AdProvider adProvider2) {

        int result = -1;

        // Returns -1 when either name is unlisted. sort never reaches that case because it has
        // already filtered the list.
        if((this.providers.indexOf(adProvider.getName()) != -1) && (this.providers.indexOf(adProvider2.getName()) != -1))
        {
            int indexOfLhr = this.providers.indexOf(adProvider.getName());
            int indexOfRhr = this.providers.indexOf(adProvider2.getName());

            int rawResult = indexOfLhr - indexOfRhr;

            if(rawResult > 0)
            {
                result = 1;
            } else if(rawResult >= 0){
                result = 0;
            }
        }

        return result;
    }
}
