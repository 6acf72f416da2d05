package com.milerel.kclientlibv40;

/**
 * Raises pendingChanges only when the selection will really change. That way exactly one resulting
 * select event is swallowed instead of being sent as "X6".
 */
class SelectIndexTask implements Task
{
	final DropdownOptionsField host;
	final int index;
	
	SelectIndexTask(DropdownOptionsField owner, int i)
	{
		host = owner;
		index = i;
	}
	
	@Override
	public void execute()
	{
		if (host.nullSelected)  // Campo estava vazio
		{
			// Se o novo valor ainda for vazio o controle não registra mudança:
			if (index != -1)
				host.pendingChanges.incrementAndGet();
		}
		else  // Campo estava com algum valor
		{
			// Se o novo valor for diferente do antigo ou o campo passar a ficar vazio registra mudança:
			if (host.spinner != null && host.spinner.getSelectedItemPosition() != index)
				host.pendingChanges.incrementAndGet();
		}
		
		// Salva se a combo está vazia:
		boolean oldEmpty = host.nullSelected;
		
		if (index == -1)
		{
			host.nullSelected = true;
			// The blank row sits at optionCount. The adapter counts it because nullSelected is
			// already true at this point.
			if (host.spinner != null)
				host.spinner.setSelection(host.optionCount);
		}
		else
		{
			host.nullSelected = false;
			if (host.spinner != null)
				host.spinner.setSelection(index);
		}
		
		// Se o estado vazio mudou atualiza a lista (opção em branco extra):
		if (oldEmpty != host.nullSelected && host.spinner != null && host.adapter != null)
			host.adapter.notifyDataSetChanged();
		
		// Links are refreshed here even when the spinner fires no select event.
		host.refreshLinks(true);
	}
}
