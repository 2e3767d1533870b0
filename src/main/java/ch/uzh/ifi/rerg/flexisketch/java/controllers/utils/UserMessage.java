package ch.uzh.ifi.rerg.flexisketch.java.controllers.utils;

import java.util.UUID;

/**
 * This is a data type that stores a message to be displayed to the user of FlexiSketch.
 * Each message has a randomly generated ID.
 */
public class UserMessage {
	
	//ID of the message
	private final UUID messageID = UUID.randomUUID();
	//Type of the message 
	private final MessageContent messageContent;
	//Displayed severity of the message
	private final MessageType messageType;
	//Type of display of the message
	private final MessageDisplayType messageDisplayType;
	//Optional additional message
	private final String additionalMessage;
	
	/**
	 * The INFO_/WARN_/ERR_ prefixes are naming only. Severity is passed separately as a
	 * MessageType, and nothing checks that the two agree.
	 */
	public static enum MessageContent {
		INFO_UNDO_EMPTY, 				//Undo stack is empty already
		INFO_REDO_EMPTY,				//Redo stack is empty already
		INFO_SAVE_OK,					//Saved successfully
		INFO_LOAD_OK,					//Loaded successfully
		INFO_CONNECTION_ESTABLISHED, 	//Successfully connected to server
		INFO_CONNECTION_REESTABLISHED, 	//Network connection restored
		INFO_SYNC_TO_SERVER, 			//Sync to server completed
		INFO_SYNC_FROM_SERVER, 			//Sync from server succeeded
		
		WARN_NO_VIDEO_FILES_ALLOWED, 	//Video files are not allowed
		WARN_INCOMPATIBLE_FORMAT,		//Incompatible format of loaded file (.fsi vs. .fts) or location
		WARN_DUPLICATES_NOT_LOADED,		//Type library upload omitted duplicate types (name or strict duplicates)
		WARN_CONNECTION_FAILED, 		//Connection to the network is down
		WARN_CONNECTION_LOST, 			//Lost connection to the network
		WARN_USE_EXISTING_TYPE,			//Type with the same name already exists, the type won't be added.
		
		ERR_TYPE_NAME_EMPTY,			//Type name is empty
		ERR_ANNOTATION_NAME_EMPTY,		//Annotation name is empty
		ERR_TYPELIBRARY_UPGRADE_FAILED, //Type library upgrade to new version failed
		ERR_TYPELIBRARY_NOT_FOUND, 		//Type library file not found
		ERR_SKETCH_UPGRADE_FAILED, 		//Sketch upgrade to new version failed
		ERR_FILE_NAME_EMPTY, 			//Filename is empty
		ERR_FILE_EXISTS, 				//Check if already existing
		ERR_WRITING_FAILED, 			//Error with writing to specified filename and/or directory. Check other errors.
		ERR_FILE_NOT_FOUND,				//Check presence of the specified file and its location
		ERR_NO_STORAGE_ACCESS,			//Write access to storage is not allowed
		ERR_EXPORT_PICTURE_TOO_LARGE,	//Picture too large to be exported
		ERR_SYMBOL_TYPE_NAME_EXISTS,	//Duplicate Symbol type name in loaded Type Library
		ERR_LINK_TYPE_NAME_EXISTS,		//Duplicate Link type name in loaded Type Library
		ERR_LINK_SAME_TYPE_NAME_EXISTS 	//A Symbol type has the same name in loaded Type Library
	}
	
	public static enum MessageDisplayType {
		DIALOG, 		//Show a dialog box
		TOAST_SHORT,	//Show a toast that disappears after a short amount of time
		TOAST_LONG,		//Show a toast that disappears after a longer amount of time
		FATAL,
	}
	
	public static enum MessageType {
		INFO, 			//Only information
		WARNING, 		//Process can continue, measures taken by system
		ERROR 			//Process cannot continue, action required
	}
	
	/**
	 * Create a message with an additional message String
	 */
	public UserMessage(MessageContent messageContent, MessageType messageType, MessageDisplayType messageDisplayType, String additionalMessage) {
		// No argument is checked. Nulls are stored as given, so getAdditionalMessage may return
		// null when this constructor is used.
		this.messageContent = messageContent;
		this.messageType = messageType;
		this.messageDisplayType = messageDisplayType;
		this.additionalMessage = additionalMessage;
	}
	
	/**
	 * Create a message without an additional message String
	 */
	public UserMessage(MessageContent messageContent, MessageType messageType, MessageDisplayType messageDisplayType) {
		this.messageContent = messageContent;
		this.messageType = messageType;
		this.messageDisplayType = messageDisplayType;
		// Defaults to an empty string rather than null, so callers of this constructor get a
		// non-null getAdditionalMessage.
		this.additionalMessage = "";
	}
	
	/**
	 * Get the ID of the message
	 */
	public UUID getMessageID() {
		// A new UUID is drawn for every instance. Two messages with identical content, type and
		// display type still have different IDs, and the class does not override equals.
		return messageID;
	}
	
	/**
	 * Get the type of the message
	 */
	public MessageContent getMessageContent() {
		return messageContent;
	}
	
	/**
	 * Get the type of the message severity 
	 */
	public MessageType getMessageType() {
		return messageType;
	}
	
	/**
	 * Get the type of the message display
	 */
	public MessageDisplayType getMessageDisplayType() {
		return messageDisplayType;
	}
	
	/**
	 * Get an additional message to be shown in the message box
	 */
	public String getAdditionalMessage() {
		return additionalMessage;
	}
	
	@Override
	public String toString() {
		// StringBuilder appends a null field as the text "null", so this never throws on missing
		// values.
		StringBuilder builder = new StringBuilder();
		
		builder.append("MessageID: ").append(messageID).append(", ");
		builder.append("Type: ").append(messageType).append(", ");
		builder.append("MessageContent: ").append(messageContent).append(", ");
		builder.append("AdditionalMessage: ").append(additionalMessage).append(", ");
		builder.append("DisplayType: ").append(messageDisplayType);
		
		return builder.toString();
	}
}
