/*
 * GWT entry point that builds a scheduling form and submits it to the server. The form holds a job
 * name box, a group list and a schedule list whose values are cron expressions, and it sits in a
 * grid inside the page element "gridholder". On OK, the name, the selected group value and the
 * selected schedule value go to SchedulerRemoteService.createSchedule. The asynchronous reply
 * writes a success or warning message into the text area, and the "status" element shows a notice
 * while the call is issued.
 */
package com.galrotor.suite.scheduler.gwt.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;

public class Scheduler implements EntryPoint{

	// element id for Server status traffic data
	private String statusId = "status";
	// Grid setup
	private Grid grid = new Grid(5, 2);
	private Label nmLab = new Label();
	private Label groupLab = new Label();
	private Label scheduleLab = new Label();
	private TextBox nmTxt = new TextBox();
	private ListBox groupList = new ListBox();
	private ListBox scheduleList = new ListBox();
	private Button okBut = new Button();
	private TextArea tarea = new TextArea();
	
	public void onModuleLoad() {
		
		nmLab.setText("Job Name:");
		nmTxt.setMaxLength(25);
		
		groupLab.setText("Group:");
		// The item text shows the threshold to the user, but only the second argument, the value,
		// is sent to the server as the group.
		groupList.addItem("High Priority(Threshold 10)", "High Priority");
		groupList.addItem("Large Jobs(Threshold 5)", "Large Jobs");
		groupList.addItem("Small Jobs(Threshold 20)", "Small Jobs");
		groupList.setVisibleItemCount(1);
		
		scheduleLab.setText("Schedule");
		// Each value is a Quartz cron expression; the seconds field sets the interval within every
		// minute.
		scheduleList.addItem("Every 5 seconds", "0/5 * * * * ?");
		scheduleList.addItem("Every 10 seconds", "0/10 * * * * ?");
		scheduleList.addItem("Every 60 seconds", "0 * * * * ?");
		
		scheduleList.setVisibleItemCount(5);
		
		grid.setWidget(0, 0, nmLab);
		grid.setWidget(0, 1, nmTxt);
		
		grid.setWidget(1, 0, groupLab);
		grid.setWidget(1, 1, groupList);
		
		grid.setWidget(2, 0, scheduleLab);
		grid.setWidget(2, 1, scheduleList);
		
		tarea.setCharacterWidth(40);
		tarea.setVisibleLines(25);
		// Button click event handler
		okBut.setText("OK, Submit");
		okBut.addClickListener(new ClickListener(){
			public void onClick(Widget sender) {
				// The status notice is set here and cleared in the finally block right after
				// createSchedule returns. That happens before the asynchronous reply arrives, so
				// the notice covers only issuing the request.
				showRpcStatus(true);
				SchedulerRemoteServiceAsync respService = (SchedulerRemoteServiceAsync)GWT.create(SchedulerRemoteService.class);
				
				ServiceDefTarget endpoint = (ServiceDefTarget)respService;
				endpoint.setServiceEntryPoint("/com.galrotor.suite.scheduler.gwt.Scheduler/" +
						"com.galrotor.suite.scheduler.gwt.Scheduler/SchedulerRemoteService");
				
				AsyncCallback callback = new AsyncCallback()	{
					public void onSuccess(Object result)	{
						// getStyleName returns the whole class string, so this matches only when
						// "warning" is the sole style left from an earlier failure. Removing it
						// lets the success text show unstyled.
						if(tarea.getStyleName().equalsIgnoreCase("warning")) {
							tarea.removeStyleName("warning");
						}
						// The server reply is cast to Boolean, so any other result type throws
						// ClassCastException inside the callback.
						boolean success = ((Boolean)result).booleanValue();
						if(success) {
							tarea.setText("Schedule Added/Edited Sucessfully!");
						} else {
							tarea.setStylePrimaryName("warning");
							tarea.setText("Schedule Add/Edit Unsuccesful!");
						}
					}
					public void onFailure(Throwable caught)	{
						tarea.setStyleName("warning");
						// A null throwable gets fixed text instead of causing a
						// NullPointerException while building the message.
						tarea.setText("Server request raised an error; Java exception : "+(caught==null?"An unknown exception":
								caught.getMessage()));
					}
				};
				
				// This catch covers only exceptions thrown while issuing the call. Errors raised
				// on the server arrive through onFailure instead.
				try {
					respService.createSchedule(nmTxt.getText(), groupList.getValue(groupList.getSelectedIndex()),
							scheduleList.getValue(scheduleList.getSelectedIndex()), callback);
					
				} catch (Exception e) {
					// display error in the text area
					tarea.setStyleName("warning");
					tarea.setText("Server request raised an error: "+e.getMessage());
					return;
				} finally {
					showRpcStatus(false);
				}
			}
		});
		
		// set 'ok' button at cell 1 row 4
		grid.setWidget(3, 0, okBut);
		grid.setWidget(3, 1, tarea);
		grid.getCellFormatter().setVerticalAlignment(3, 0, HasVerticalAlignment.ALIGN_TOP);
		grid.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_BOTTOM);
		grid.getCellFormatter().setVerticalAlignment(1, 1, HasVerticalAlignment.ALIGN_BOTTOM);
		grid.getCellFormatter().setVerticalAlignment(2, 1, HasVerticalAlignment.ALIGN_BOTTOM);
		
		RootPanel.get("gridholder").add(grid);
	}
	
	  private String getPanelTextContent(HasWidgets panelType, boolean validateContent){
		    if(panelType == null) return "";
		    
		    StringBuffer buf = new StringBuffer("");
		    
		    Iterator iter = null;
		    
		    Widget widg = null;
		    
		    String widgetValue = null;
		    
		    int counter = 0;
		    // The text box total lets the loop put one space between text box values but none
		    // after the last one. ListBox values are appended with no separator. For example,
		    // boxes "a" and "b" followed by a list value "x" give "a bx".
		    int _size = getTextboxCount(panelType);
		    
		    iter = panelType.iterator();
		    // traverse panel
		    while(iter.hasNext()){
		      widg = (Widget)iter.next();
		      
		      if(widg instanceof TextBox){
		        ++counter;
		        widgetValue = ((TextBox)widg).getText().trim();
		        
		        if(validateContent){
		          // With validation on, a box that is blank after trimming throws
		          // IllegalArgumentException, and any text built so far is discarded.
		          if(validateText(widgetValue) == false)
		            throw new IllegalArgumentException("A textbox had invalid content such as a blank entry.");
		        }
		        
		        buf.append(widgetValue);
		        if(counter != _size) buf.append(" ");
		      }else if(widg instanceof ListBox)
		      {
		    	  ++counter;  
		          widgetValue=((ListBox)widg).getValue(((ListBox)widg).getSelectedIndex());
		          buf.append(widgetValue);
		      }
		    }
		    
		    return buf.toString();
		  }
		  
		  // Returns FALSE if _content is zero length.
		  private boolean validateText(String _content){
		    if(_content.length() > 0) 
		      return true;
		    
		    return false;
		  }
		  // Returns textbox count for a panel.
		  private int getTextboxCount(HasWidgets pType){
		    // A null panel counts as zero text boxes, which matches the empty string
		    // getPanelTextContent returns for null.
		    if(pType == null) return 0;
		    
		    Iterator it = pType.iterator();
		    
		    Widget w = null;
		    int ct = 0;
		    
		    while(it.hasNext()){
		      w = (Widget)it.next();
		      if(w instanceof TextBox){
		        ++ct;
		      }
		    }
		    
		    return ct;
		  }
		  
		  private void showRpcStatus(boolean _on){
			    // Does nothing if the page has no element with id "status". Turning the notice off
			    // empties its content, but the green size and colour styles stay on the element.
			    Element el = DOM.getElementById(statusId);
			    
			    if(el != null){
			      if(_on){
			        DOM.setStyleAttribute(el, "font-size", "1.2em");
			        DOM.setStyleAttribute(el, "color", "green");
			        DOM.setInnerHTML(el, "Fetching server info...");
			      }else{
			        DOM.setInnerHTML(el, "");
			      }
			    }
			  }
	
}
