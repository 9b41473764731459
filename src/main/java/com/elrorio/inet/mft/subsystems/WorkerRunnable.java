/*
 * Calls loadKeys on a FailoverService and passes any Exception, together with the service, to
 * FailoverService.reportFailure instead of letting it escape run. Errors are not caught.
 */
package com.elrorio.inet.mft.subsystems;

class WorkerRunnable implements Runnable
{

    final FailoverService service;

    WorkerRunnable(FailoverService service2)
    {
        this.service = service2;
    }

    public void run()
    {
        try
        {
            service.loadKeys();
        }
        catch (Exception ex)
        {
            FailoverService.reportFailure(service, ex);
        }
    }
}
