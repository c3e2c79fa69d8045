package com.prinenia.available.taf.statement;

public abstract class TafAbstractExecuteCommand<R> implements TafAbstractStatement.ExecuteCommand<R>  {
    @Override
    public String getFunctionName() {
        // Placeholder name for commands that do not override it; the failover code searches this
        // name for "executeBatch" to decide whether a call may be re-sent.
        return "TafStatement.unimportFunction";
    }
    
    /**
     * <b>description:</b> Whether this command executes sql.
     * Subclasses that execute sql override this to return true.
     */
    @Override
    public boolean isExecuteFunction() {
        return false;
    }
}
