/*
 * Applies the priority-string ordering to interstitial providers. Entries such as "admob=2,mopub"
 * become the name list [admob, mopub]. sort returns a new list that holds only the listed
 * providers, arranged in that list's order, and it does not modify the caller's list.
 */
package com.talrira.fsadsdk.advertising.Comparators;

import com.talrira.fsadsdk.advertising.providers.AdProvider;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InterstitialProviderComparator implements Comparator<InterstitialProvider> {

    List<String> providers = new ArrayList<String>();
    List<AdProvider> list;

    public InterstitialProviderComparator(String list)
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
                // Keeps only the text before the first "=", so "admob=2" stores "admob". An entry
                // with no "=" is stored whole.
                this.providers.add(provider.split("=")[0]);
            } else {
                this.providers.add(provider);
            }
        }
    }

    public List<InterstitialProvider> sort(List<InterstitialProvider> providerList)
    {
        List<InterstitialProvider> list = new ArrayList<InterstitialProvider>();
        for(InterstitialProvider provider : providerList)
        {
            if(this.providers.indexOf(provider.getName()) > -1)
            {
                list.add(provider);
            }
        }

        // Collections.sort is stable, so providers that share a name keep their input order.
        Collections.sort(list, this);

        return list;
    }

    @Override
    public int compare(InterstitialProvider adProvider, InterstitialProvider adProvider2) {

        int result = -1;

        if((this.providers.indexOf(adProvider.getName()) != -1) && (this.providers.indexOf(adProvider2.getName()) != -1))
        {
            int indexOfLhr = this.providers.indexOf(adProvider.getName());
            int indexOfRhr = this.providers.indexOf(adProvider2.getName());

            int rawResult = indexOfLhr - indexOfRhr;

            // Only the sign of the index difference is returned. With admob at 0 and mopub at 1,
            // compare(admob, mopub) keeps the default -1, the reverse gives 1, and the same name
            // gives 0.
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
