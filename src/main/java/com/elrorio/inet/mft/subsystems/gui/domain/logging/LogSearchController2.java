/*
 * Drives the saved log search screen. It registers itself as listener on the two search panels and
 * launches the NewLogSearchTask, LogSearchesTask, LogSearchTask, LogSearchDeleteTask and
 * LogSearchResultTask jobs, then reacts to their callbacks. setSearchName must run first, because
 * it sets the name every task is keyed by and triggers the first load. The cached searches list
 * feeds both the panel and the duplicate-name check. It is reloaded whenever a create,
 * LogSearchTask or delete job completes.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.subsystems.gui.operation.LogSearchDeleteListener;
import com.elrorio.inet.mft.subsystems.gui.operation.LogSearchDeleteTask;
import com.elrorio.inet.mft.subsystems.gui.operation.LogSearchListener;
import com.elrorio.inet.mft.subsystems.gui.operation.LogSearchResultTask;
import com.elrorio.inet.mft.subsystems.gui.operation.LogSearchTask;
import com.elrorio.inet.mft.subsystems.gui.operation.LogSearchesListener;
import com.elrorio.inet.mft.subsystems.gui.operation.LogSearchesTask;
import com.elrorio.inet.mft.subsystems.gui.operation.NamedTaskListener;
import com.elrorio.inet.mft.subsystems.gui.operation.NewLogSearchListener;
import com.elrorio.inet.mft.subsystems.gui.operation.NewLogSearchTask;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ExpressionContext;

import java.awt.Component;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LogSearchController2 implements SearchListener, SearchActions, LogSearchController, NewLogSearchListener,
        LogSearchesListener, LogSearchListener, LogSearchDeleteListener, NamedTaskListener {

    private final LogSearchPanel bindings;
    private final LogSearchPanel2 panel;
    private final LoggingTab tree;
    private final LogPrintController saveAction;
    private final LogFileController clearAction;
    private final LogDialogs2 errorHandler;
    private final NewLogSearchTask newSearchTask;
    private final LogSearchesTask loadSearchesTask;
    private final LogSearchTask searchTask;
    private final LogSearchDeleteTask deleteTask;
    private final LogSearchResultTask resultTask;

    private String searchName;
    private List<LogSearch> searches;

    /**
     * Builds each helper and task from the same parent component and passes them to the
     * constructor.
     */
    public static LogSearchController2 create(Component parent, LogSearchPanel bindings, LogSearchPanel2 panel, LoggingTab tree) {
        return new LogSearchController2(
                bindings,
                panel,
                tree, LogPrintController.create(parent), LogFileController.create(parent), new LogDialogs2(parent),
                NewLogSearchTask.create(parent),
                LogSearchesTask.create(parent),
                com.elrorio.inet.mft.subsystems.gui.operation.LogSearchTask.create(parent),
                LogSearchDeleteTask.create(parent),
                LogSearchResultTask.create(parent));
    }

    public LogSearchController2(LogSearchPanel bindings, LogSearchPanel2 panel, LoggingTab tree, LogPrintController saveAction, LogFileController clearAction, LogDialogs2 errorHandler, NewLogSearchTask newSearchTask, LogSearchesTask loadSearchesTask, LogSearchTask searchTask, LogSearchDeleteTask deleteTask, LogSearchResultTask resultTask) {
        Assert.notNull(bindings);
        this.bindings = bindings;
        Assert.notNull(panel);
        this.panel = panel;
        Assert.notNull(tree);
        this.tree = tree;
        Assert.notNull(saveAction);
        this.saveAction = saveAction;
        Assert.notNull(clearAction);
        this.clearAction = clearAction;
        Assert.notNull(errorHandler);
        this.errorHandler = errorHandler;
        Assert.notNull(newSearchTask);
        this.newSearchTask = newSearchTask;
        Assert.notNull(loadSearchesTask);
        this.loadSearchesTask = loadSearchesTask;
        Assert.notNull(searchTask);
        this.searchTask = searchTask;
        Assert.notNull(deleteTask);
        this.deleteTask = deleteTask;
        Assert.notNull(resultTask);
        this.resultTask = resultTask;
        // Starts empty, so isNameTaken works before the first load reports back.
        searches = Collections.emptyList();
    }

    /**
     * Fixes the name that is passed first to every task, registers this controller with both
     * panels and requests the initial list. A repeated call rebinds and reloads.
     */
    public void setSearchName(String searchName) {
        Assert.notNull(searchName);
        this.searchName = searchName;
        bindings.setListener(this);
        panel.setListener(this);
        loadSearchesTask.loadLogSearches(this, this.searchName);
    }

    /**
     * Validates the keyword, builds the LogSearch from the panel and launches its creation. A
     * LogSearchException from validation goes to errorHandler.showInfo instead of propagating, and
     * no task is launched.
     */
    public void onSearch() {
        try {
            validateSearch();
            LogSearch search = buildSearch();
            newSearchTask.launch(this, searchName, search);
        } catch (LogSearchException e) {
            errorHandler.showInfo(this);
        }
    }

    public void refresh() {
        loadSearchesTask.loadLogSearches(this, searchName);
    }

    public void edit(LogSearch s) {
        resultTask.loadLogSearchResult(this, searchName, s.getName());
    }

    public void remove(LogSearch s) {
        saveAction.startOperation(searchName, s.getName());
    }

    public void rename(String searchName) {
        searchTask.launch(this, this.searchName, searchName);
    }

    public void show(LogSearch search) {
        errorHandler.confirmSearch(this, search);
    }

    public void reset() {
    }

    /**
     * Launches a LogSearchDeleteTask for this search's name; its onCompleted reloads the list.
     */
    public void search(LogSearch s) {
        deleteTask.launch(this, searchName, s.getName());
    }

    public void close() {
    }

    /**
     * After creation, switches the LoggingTab to the search panel and clears the keyword field.
     * The reload then makes the new name count in isNameTaken.
     */
    public void onCompleted(NewLogSearchTask task) {
        tree.showTab(panel);
        bindings.clearKeyword();
        loadSearchesTask.loadLogSearches(this, searchName);
    }

    public void onCancelled(NewLogSearchTask task) {
    }

    /**
     * Replaces the cache that isNameTaken checks and hands the same list to the panel.
     */
    public void onLogSearchesLoaded(LogSearchesTask task, List<LogSearch> searches) {
        this.searches = searches;
        panel.setSearches(searches);
    }

    public void onLogSearchesCancelled(LogSearchesTask task) {
    }

    /**
     * Completion of a LogSearchTask, as launched by rename, reloads the list.
     */
    public void onCompleted(com.elrorio.inet.mft.subsystems.gui.operation.LogSearchTask task) {
        loadSearchesTask.loadLogSearches(this, searchName);
    }

    public void onCancelled(com.elrorio.inet.mft.subsystems.gui.operation.LogSearchTask task) {
    }

    public void onCompleted(LogSearchDeleteTask task) {
        loadSearchesTask.loadLogSearches(this, searchName);
    }

    public void onCancelled(LogSearchDeleteTask task) {
    }

    /**
     * LogFileController opens the result path that the LogSearchResultTask reports when it starts.
     */
    public void onStarted(LogSearchResultTask task, String resultPath) {
        clearAction.open(resultPath);
    }

    public void onFinished(LogSearchResultTask task) {
    }

    private void validateSearch() throws LogSearchException {
        ensureNameEntered();
    }

    private void ensureNameEntered() throws LogSearchException {
        String name = bindings.getKeyword();
        // An empty keyword blocks creation, and so does one equal to a cached name, since equals
        // is case-sensitive. For example, with a saved search named errors, the keyword errors is
        // rejected while ERRORS passes.
        if (name.length() == 0 || isNameTaken(name)) {
            throw new LogSearchException(null);
        }
    }

    private boolean isNameTaken(String name) {
        for (LogSearch search : searches) {
            if (search.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the keyword again, plus the limit and a creation time of now. When the start-date
     * control is off, both the start and end dates are null, so the end date counts only together
     * with the start date.
     */
    private LogSearch buildSearch() {
        UnaryFunction<ExpressionContext, Object> function = buildFilter();
        return new LogSearch(
                bindings.getKeyword(),
                bindings.getLimit(),
                new Date(),
                bindings.isStartDateEnabled() ? bindings.getStartDate() : null,
                bindings.isStartDateEnabled() ? bindings.getEndDate() : null,
                function
        );
    }

    private UnaryFunction<ExpressionContext, Object> buildFilter() {
        // A fresh builder reads every filter setting from the same panel, so the filter reflects
        // the values shown when onSearch runs.
        SearchFilterBuilder builder = new SearchFilterBuilder(bindings);
        return builder.build();
    }

}
