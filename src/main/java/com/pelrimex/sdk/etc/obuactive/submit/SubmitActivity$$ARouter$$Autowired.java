/*
 * When ARouter injects a SubmitActivity, copies the launching Intent's string extras obu_id,
 * obu_type, serial_no, status and from into the same-named fields; an absent extra leaves its
 * field null, since getStringExtra returns null.
 */
package com.pelrimex.sdk.etc.obuactive.submit;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SubmitActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        // The target must be a SubmitActivity, or this cast throws ClassCastException before any
        // activity field is set.
        SubmitActivity substitute = (SubmitActivity)target;
        substitute.obu_id = substitute.getIntent().getStringExtra("obu_id");
        substitute.obu_type = substitute.getIntent().getStringExtra("obu_type");
        substitute.serial_no = substitute.getIntent().getStringExtra("serial_no");
        substitute.status = substitute.getIntent().getStringExtra("status");
        substitute.from = substitute.getIntent().getStringExtra("from");
    }
}
