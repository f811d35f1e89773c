/*
 * Keeps at most one task per string id in a concurrent map, so registering a task under an id
 * first cancels and drops the one it replaces. cancel removes and stops a single entry, while
 * cancelAll stops every entry but leaves them all registered.
 */
package com.belmevia.sdk.pub.util;

import java.util.concurrent.ConcurrentHashMap;

public class AsyncTaskHandler {
	private ConcurrentHashMap<String, TaskData> _tasks = new ConcurrentHashMap<String, AsyncTaskHandler.TaskData>();
	
	public SimpleAsyncTask<?> add(String strId, SimpleAsyncTask<?> task){
		return add(strId, task, false);
	}

	/**
	 * Returns the same task it was given, so a caller can register a task and start it in one
	 * expression.
	 */
	public SimpleAsyncTask<?> add(String strId, SimpleAsyncTask<?> task, boolean mayInterruptIfRunning){
		cancel(strId);
		
		TaskData td = new TaskData(strId, task, mayInterruptIfRunning);
		_tasks.put(strId, td);
		
		return task;
	}
	
	/**
	 * Returns true only when an entry existed for the id. A task that is already cancelled is
	 * still removed but is not cancelled a second time.
	 */
	public boolean cancel(String strId){
		TaskData taskData = _tasks.remove(strId);

		if(taskData == null)
			return false;
		
		if(!taskData.task.isCancelled()){
			taskData.task.doCancel(taskData.mayInterrupt);
		}

		return true;
	}
	
	public void cancelAll(){
		for(TaskData task : _tasks.values()){
			if(!task.task.isCancelled())
				task.task.doCancel(task.mayInterrupt);
		}
	}
	
	private static class TaskData{
		public String name;
		public SimpleAsyncTask<?> task;
		public boolean mayInterrupt;
		
		public TaskData(String strId, SimpleAsyncTask<?> task, boolean mayInterrupt){
			this.name = strId;
			this.task = task;
			this.mayInterrupt = mayInterrupt;
		}

	    @Override
	    public boolean equals(Object o) {
	        if (this == o) {
	            return true;
	        }
	        if (o == null || getClass() != o.getClass()) {
	            return false;
	        }

	        TaskData that = (TaskData) o;

	        if (name != null ? !name.equals(that.name) : that.name != null) {
	            return false;
	        }

	        return true;
	    }

	    @Override
	    public int hashCode() {
	        return name != null ? name.hashCode() : 0;
	    }		
	
	}
}
