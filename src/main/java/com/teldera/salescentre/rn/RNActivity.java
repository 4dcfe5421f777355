package com.teldera.salescentre.rn;

import com.facebook.react.ReactActivity;

/**
 * The RN screen; its launch options are the intent's extras (localModule / funcModule and the RN
 * params from CommonUtil.getRNParamsBundle).
 */
public class RNActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "SalesCentre";
    }
}
