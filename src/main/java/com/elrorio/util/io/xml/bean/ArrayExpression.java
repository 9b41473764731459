package com.elrorio.util.io.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public class ArrayExpression implements Expression {

	public static class Creator implements ExpressionCreator {

		private final ClassResolver classResolver;

		public Creator( ClassResolver classResolver )
		{
			Assert.notNull( classResolver );
			this.classResolver = classResolver;
		}

		public ArrayExpression create( Map<String, String> attributes ) throws CreationException {
			return new ArrayExpression( attributes.get( messages[1]), attributes.get( messages[2]), attributes.get( messages[0]), classResolver );
		}
		
		// util methods
	    private static char[] unmaskChars(String encodedStr)
	    {
	        char[] encodedChars = encodedStr.toCharArray();
	        if(encodedChars.length == 1)
	        encodedChars[0]^='m';
	        return encodedChars;
	    }
	    
	    private static String unmaskString(char[] encodedChars)
	    {
	        for(int i = 0, n = encodedChars.length; i < n; i++)
	        {
	        int mask;
	        switch(i % 5)
	        {
	            case 0:
	                mask = '\u000C';
	            break;
	        
	            case 1:
	                mask = 'V';
	            break;
	        
	            case 2:
	                mask = 'j';
	            break;
	        
	            case 3:
	                mask = 'T';
	            break;
	        
	            default:
	                mask = 'm';
	            break;
	        }
	        encodedChars[i] = (char)(encodedChars[i] ^ mask);
	        }
	        
	        return new String(encodedChars).intern();
	    }
	    
	    private static final String[] messages = new String[3];
	    
	    static 
	    {
	        messages[0] = unmaskString(unmaskChars(""));
	        messages[1] = unmaskString(unmaskChars(""));
	        messages[2] = unmaskString(unmaskChars(""));
	    }
	}

	private final String id;
	private final String targetClass;
	private final String length;
	private final ClassResolver classResolver;
	private final List<Object> parameters;
	private Object result;
	private boolean evaluated;

	public ArrayExpression( String id, String targetClass, String length, ClassResolver classResolver )
	{
		this.id = id;
		this.targetClass = targetClass;
		this.length = length;
		Assert.notNull( classResolver );
		this.classResolver = classResolver;
		this.parameters = CollectionTools.newLinkedList();
	}

	public ArrayExpression withParameter( Object parameter )
	{
		this.parameters.add( parameter );
		return this;
	}

	public ArrayExpression withData( String data )
	{
		//do nothing
		return this;
	}

	public Object evaluate( Context context ) throws EvaluationException {
		if ( this.evaluated )
			return this.result;

		try
		{
			this.result = evaluate( getTargetClass() );
			context.peekPrevios( this ).withParameter( this.result );
			storeReference( this.result, context );
			this.evaluated = true;
			return this.result;
		}
		catch ( Exception e )
		{
			throw new EvaluationException( e );
		}
	}

	@Override
	public String toString()
	{
		return messages[5] + this.id + '\'' +
				messages[4] + this.targetClass + '\'' +
				messages[2] + this.length + '\'' +
				messages[6] + this.classResolver +
				messages[0] + this.parameters +
				messages[1] + this.result +
				messages[3] + this.evaluated +
				'}';
	}

	private Class getTargetClass()  throws Exception
	{
		return this.classResolver.resolve( this.targetClass );
	}

	private Object evaluate( Class clazz ) throws Exception
	{
	boolean endLoop = ShortenedExpression.stopAfterFirst;
		Object array = Array.newInstance( clazz, getLength() );
		for( int i = 0, size = this.parameters.size(); i < size; i++ ) {
			Array.set( array, i, this.parameters.get( i ) );
			if(endLoop)
			break;
		}
		return array;
	}

	private int getLength()
	{
		return StringTools.isValidString( this.length ) ? new Integer( this.length ) : this.parameters.size();
	}

	private void storeReference( Object value, Context context )
	{
		if ( StringTools.isValidString( this.id ) )
			context.put( this.id, value );
	}

	// util methods
    private static char[] unmaskChars(String encodedStr)
    {
        char[] encodedChars = encodedStr.toCharArray();
        if(encodedChars.length == 1)
        encodedChars[0]^='N';
        return encodedChars;
    }
    
    private static String unmaskString(char[] encodedChars)
    {
        for(int i = 0, n = encodedChars.length; i < n; i++)
        {
        int mask;
        switch(i % 5)
        {
            case 0:
                mask = 'm';
            break;
        
            case 1:
                mask = '.';
            break;
        
            case 2:
                mask = '/';
            break;
        
            case 3:
                mask = 3;
            break;
        
            default:
                mask = 'N';
            break;
        }
        encodedChars[i] = (char)(encodedChars[i] ^ mask);
        }
        
        return new String(encodedChars).intern();
    }
    
	private static final String[] messages = new String[7];
    
    static 
    {
        messages[0] = unmaskString(unmaskChars(""));
        messages[1] = unmaskString(unmaskChars(""));
        messages[2] = unmaskString(unmaskChars(""));
        messages[3] = unmaskString(unmaskChars(""));
        messages[4] = unmaskString(unmaskChars(""));
        messages[5] = unmaskString(unmaskChars(""));
        messages[6] = unmaskString(unmaskChars(""));
    }
}
