package com.belmevia.sdk.lib.contact2;

/**
 * Helpers that turn stack traces into text for diagnostic logging.
 */
public class ThreadExtra {
		
	/**
	 * Query the current stack trace, e.g. for debugging purposes, in order to provide some
	 * diagnostics why a particular call comes here .. 
	 * The innermost frames of the trace itself are skipped.
	 * 
	 * @return The stack trace as text.
	 */
	public static String currentStackTrace() {
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		// Skips the innermost 3 frames, which belong to the stack query itself, so the trace
		// starts at the caller.
		return stackTraceToStringFiltered(stackTraceElements, 3, null);
	}
	
	public static String stackTraceToString(StackTraceElement[] stackTraceElements) {
		String filterString = null;
		return stackTraceToStringFiltered(stackTraceElements, 0, filterString);
	}
	
	/**
	 * Convert a stack trace to a String.
	 * May be filtered and limited, if 'filterString' is non-empty. In this case, all lines are removed,
	 * before the filtering line occurs first in the stack trace (excluding itself).
	 * 
	 * Example:
	 * <ul>
	 * <li>* sender()
	 * <li>* a()
	 * <li>* b()
	 * <li>* MessageManager.send()
	 * <li>* c()
	 * <li>* d()
	 * </ul>
	 * After filtering with "MessageManager.send", the lines before it are removed, and a " ... " marker is inserted in place.
	 * 
	 * @param stackTraceElements
	 * @param startPos  The index of the first element to include
	 * @param filterString
	 * @return The stack trace text, possibly filtered
	 */
	public static String stackTraceToStringFiltered(StackTraceElement[] stackTraceElements, int startPos, String filterString) {
		String retStackTrace = null;
		// An out-of-range start, including any start on an empty array, returns an explanatory
		// text instead of throwing.
		if(startPos > stackTraceElements.length - 1) {
			retStackTrace = "ThreadExtra.stackTraceToString() - invalid parameter: " + startPos + " / " + (stackTraceElements.length - 1);
			return retStackTrace;
		}
		
		StringBuilder stringBuilder = new StringBuilder();
		StringBuilder lineBuilder = new StringBuilder();
		boolean filteringIn = false;
		for(int i = startPos; i < stackTraceElements.length; i++) {
			StackTraceElement next = stackTraceElements[i];
			String className = next.getClassName();
			String methodName = next.getMethodName();
			int lineNumber = next.getLineNumber();
			lineBuilder.setLength(0);
			lineBuilder.append(className).append(".").append(methodName).append(":").append(lineNumber).append("\n");
			
			String thisLine = lineBuilder.toString();
			// Once one line matches, filteringIn stays true and every deeper frame is included
			// without testing.
			boolean lineIsRelevant = (StringExtra2.isEmpty(filterString)) ? true : filteringIn || thisLine.contains(filterString);
			if(lineIsRelevant) {
				stringBuilder.append(className).append(".").append(methodName).append(":").append(lineNumber).append("\n");
				filteringIn = true;
				
			} else if(i == startPos) {
				stringBuilder.append(" ... ");
			} 
		}

		retStackTrace = stringBuilder.toString();
		return retStackTrace;
	}
}
