/*
 * Copies the launching Intent's string extras status, obu_id, obu_type and serial_no into the
 * same-named fields of a SubmitResultActivity when the router injects it.
 */
package com.pelrimex.sdk.etc.obuactive.submit;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SubmitResultActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast requires target to be a SubmitResultActivity; an extra that is absent leaves its
    // field null, so status may be null after injection.
    SubmitResultActivity substitute = (SubmitResultActivity)target;
    substitute.status = substitute.getIntent().getStringExtra("status");
    substitute.obu_id = substitute.getIntent().getStringExtra("obu_id");
    substitute.obu_type = substitute.getIntent().getStringExtra("obu_type");
    substitute.serial_no = substitute.getIntent().getStringExtra("serial_no");
  }
}
