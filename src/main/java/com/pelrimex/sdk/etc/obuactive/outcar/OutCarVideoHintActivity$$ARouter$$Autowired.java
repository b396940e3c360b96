/*
 * When ARouter injection runs on an OutCarVideoHintActivity, fills its @Autowired serial_no from
 * the intent's "serial_no" string extra. If the extra is missing, the field stays null.
 */
package com.pelrimex.sdk.etc.obuactive.outcar;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class OutCarVideoHintActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    OutCarVideoHintActivity substitute = (OutCarVideoHintActivity)target;
    substitute.serial_no = substitute.getIntent().getStringExtra("serial_no");
  }
}
