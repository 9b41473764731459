/*
 * Answers each info request from the console. It prints the request's name and instruction, then
 * shows every prompt on standard output and reads one line from standard input per prompt. The
 * lines are returned, in prompt order, as an info response.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoResponse;
import com.elrorio.inet.ssh.transport.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ConsoleKBIRequest extends AbstractKBIRequest {

    // Constructors ...............................................................................................

    public ConsoleKBIRequest() {
    }

    public ConsoleKBIRequest(ConsoleKBIRequest source) {
        super(source);
    }

    // Operations .................................................................................................

    public Object clone() {
        // The copy constructor carries over only user, service name and session.
        return new ConsoleKBIRequest(this);
    }

    protected Message processServerRequest(SshMsgUserauthInfoRequest request)
            throws IOException {
        System.out.println(request.getName());
        System.out.println(request.getInstruction());

        SshMsgUserauthInfoRequest.Prompt[] prompts = request.getPrompts();

        // A new reader wraps System.in for each request. readLine returns null at end of input,
        // and that null is stored as the answer.
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        List values = new ArrayList();
        // Answers follow prompt order: two prompts give a two-element array whose first entry
        // answers the first prompt. Zero prompts give an empty response.
        for (int i = 0; i < prompts.length; i++) {
            System.out.print(prompts[i].getPromptString());
            values.add(reader.readLine());
        }

        return new SshMsgUserauthInfoResponse(
                (String[]) values.toArray(new String[values.size()]));
    }
}
