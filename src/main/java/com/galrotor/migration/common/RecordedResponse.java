package com.galrotor.migration.common;

// Structure used to record a user response to a prompt
class RecordedResponse
{
    // Prompt type
    public String promptType;
    
    // Non-localized but descriptive ID of the prompt
    public String promptID;
    
    // User response
    public String response;
    
    public RecordedResponse(String promptType, String promptID, String response)
    {       
        // promptType must be non-null; it is stored in upper case to make comparison
        // case-insensitive.
        this.promptType = promptType.toUpperCase();
        this.promptID = promptID;
        this.response = response;
    }
}
