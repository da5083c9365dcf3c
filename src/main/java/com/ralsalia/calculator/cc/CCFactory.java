/*
 * Picks the helpers CCManager uses for one config type: a strategy gate, a frequency reader and a
 * result transformer. Each method compares the passed enum constant by identity. Any other value,
 * including a constant of a different enum, falls back to a default implementation.
 */
package com.ralsalia.calculator.cc;

import com.ralsalia.calculator.cc.frq.CCFrq;
import com.ralsalia.calculator.cc.frq.DefaultFrq;
import com.ralsalia.calculator.cc.frq.Frq1;
import com.ralsalia.calculator.cc.frq.Frq2;
import com.ralsalia.calculator.cc.result.CCResult;
import com.ralsalia.calculator.cc.result.DefaultResult;
import com.ralsalia.calculator.cc.result.OperateAdResult;
import com.ralsalia.calculator.cc.result.UpdateResult;
import com.ralsalia.calculator.cc.strategy.CCStrategy;
import com.ralsalia.calculator.cc.strategy.DefaultStrategy;
import com.ralsalia.calculator.cc.strategy.GuideStrategy;
import com.ralsalia.calculator.cc.strategy.OperateAdStrategy;
import com.ralsalia.calculator.cc.strategy.UpdateStrategy;

class CCFactory {
    static CCStrategy getStrategy(Object type) {
        if (CCType.CCBooleanType.GUIDE_PAUSE == type) {
            return new GuideStrategy();
        } else if (CCType.CCJsonType.UPDATE == type) {
            return new UpdateStrategy();
        } else if (CCType.CCJsonArrayType.OPERATE_AD == type) {
            return new OperateAdStrategy();
        } else {
            return new DefaultStrategy();
        }
    }

    /**
     * GUIDE_PAUSE and GUIDE_FAV share one PraiseGuide config in CCType but read their frequency
     * through different classes.
     */
    static CCFrq getFrq(Object type) {
        if (CCType.CCBooleanType.GUIDE_PAUSE == type) {
            return new Frq1();
        } else if (CCType.CCBooleanType.GUIDE_FAV == type) {
            return new Frq2();
        } else {
            return new DefaultFrq();
        }
    }

    /**
     * Only UPDATE and OPERATE_AD have their own transformers; boolean types never reach this
     * method through CCManager.
     */
    static CCResult getResult(Object type) {
        if (CCType.CCJsonType.UPDATE == type) {
            return new UpdateResult();
        } else if (CCType.CCJsonArrayType.OPERATE_AD == type) {
            return new OperateAdResult();
        } else {
            return new DefaultResult();
        }
    }

}
