package com.g1.component.datasight.common;

import com.g1.cdq.platform.ComponentContext;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;

/**
 * Base of the stages that need the platform's component context beside the stage context.
 */
public abstract class AbstractStage implements Stage {

    public void execute(StageContext stageContext) throws StageException {
        ComponentContext componentContext = (ComponentContext) stageContext.getInterface(ComponentContext.class);
        doExecute(componentContext, stageContext);
    }

    protected abstract void doExecute(ComponentContext componentContext, StageContext stageContext) throws StageException;
}
